/*
 * Process-wide mutable settings and session state, shared through public static fields: request
 * defaults, status and login codes, broadcast action names, third-party login data and the current
 * payment choice. Nothing here is persisted, so every value returns to its initializer when the
 * process restarts; LDPreferences keeps login type, token and uid separately. Most fields are
 * non-final, so any code may reassign them, and readers see whatever was written last.
 */
package cache.preferences;

import Model.account.qqModel;
import Model.account.weiboModel;
import Model.account.weixinModel;
import Model.duobao.getUserInfo;
import Model.my.userLogin;

public class DefPublic {
    public static String channelId = "CA000000002";

      public static String screatKey = "YOUR_SECRET_KEY";

    /**
     * 1000 * 30 evaluates to 30,000.
     */
    public static int time = 1000 * 30;
    public static int PAGE_SIZE = 10;


    /**
     * 60 * 10 gives 600 here and 60 * 15 gives 900 below; both are computed once when the class
     * loads.
     */
    public static int WININFO_BROADCAST_TIME = 60 * 10;
    public static int KEEP_TOKEN_TIME = 60 * 15;
    //token更新
    public static boolean isLoginKeep = false;

    public static long ALIGNMENT_TIME = 0;//本地时间与服务器时间的差值

    public static int clientType = 1;

    /**
     * The two status groups reuse the numbers 1 to 4 with different meanings, so a value is
     * meaningful only against the constants of its own group.
     */
    public final static int VALSAFEN_STATUS_READY = 1;//准备就绪
    public final static int VALSAFEN_STATUS_GOTIME = 2;//进入倒计时
    public final static int VALSAFEN_STATUS_NETERR = 3;//网络中断：
    public final static int VALSAFEN_STATUS_BINGO = 4;//中奖：

    public final static int VALSAFEN_DEIT_STATUS_DOING = 0;//进行中
    public final static int VALSAFEN_DEIT_STATUS_FULL = 1;//已满员
    public final static int VALSAFEN_DEIT_STATUS_READY = 2;//即将揭晓
    public final static int VALSAFEN_DEIT_STATUS_COUNTDOWN_OVER = 3;//倒计时结束
    public final static int VALSAFEN_DEIT_STATUS_OPEN = 4;//正在揭晓

    /**
     * Session values start from these initializers; nothing in this class loads them from
     * LDPreferences, so they must be set again in each process.
     */
    public static String token = "xxx";
    public static String loginid = "0";
    public static String userinfoid = "0";
    public static String Platform = "ANDROID";
    public static String AppVersion = "1";//版本号
    public static String DeviceId = "E52DBD42-7E6A-4D16-B087-E5DEACBB0E79";//设备号

    /**
     * Both stay null until assigned, so readers must null-check them before use.
     */
    public static userLogin UserInfo = null;//用户信息
    public static getUserInfo UserDeit = null;//用户详细信息


    public final static int LOGIN_TYPE_FIRST = 1001;
    public final static int LOGIN_TYPE_QQ = 1002;
    public final static int LOGIN_TYPE_WEIXIN = 1003;
    public final static int LOGIN_TYPE_WEIBO = 1004;
    /**
     * Starts at 0, which matches none of the codes above, whereas LDPreferences.getLoginType falls
     * back to LOGIN_TYPE_FIRST.
     */
    public static int LOGIN_TYPE = 0;


    public static String BROADCAST_THIRD_LOGIN = "third_login";//第三方登录后获取用户信息比较特殊
    public static String BROADCAST_KEEP_TOKEN = "keep_token";//保持登录效果，每15分钟
    public static String BROADCAST_ACTIVITY_GOTO = "activity_goto";
    public static String BROADCAST_LISTS_REFLASH = "lists_reflash";//商品上下架刷新
    public static String BROADCAST_LOGINOUT = "loginout";//登出
    public static String BROADCAST_LOGININ = "loginin";
    public static String BROADCAST_USER_DEIT = "user_deit";
    public static String BROADCAST_LISTS = "lists_update";
    public static String BROADCAST_RELOGIN = "relogin";
    public static String BROADCAST_CHECKIN = "checkin";
    /**
     * Same action string as BROADCAST_LISTS, so a receiver cannot tell which of the two names a
     * sender used.
     */
    public static String BROADCAST_LISTS_ = "lists_update";
    public static String BROADCAST_MYFRAGMENT_REFLASH = "myfragment_reflash"; // 刷新"我" 界面
    public static String BROADCAST_BALANCE_FINISH = "balance_finish"; // 充值成功时刷新余额和值猴币
    public static String BROADCAST_ACTIVITY_EDITUSERINFO_REFLASH = "edit_user_info_reflash"; //个人资料更改
    public static String BROADCAST_GOODOPEN_FLASH = "goodopen_flash"; //上下架更新
    /**
     * Edit codes 1001 to 1006 overlap the login type numbers 1001 to 1004, so the two groups must
     * not be mixed in one comparison or switch.
     */
    public static int MYEDIT_USERNAME = 1001;
    public static int MYEDIT_MOBILE = 1002;
    public static int MYEDIT_SEX = 1003;
    public static int MYEDIT_ADDRESS = 1004;
    public static int MYEDIT_SHOP = 1005;
    public static int MYEDIT_CHANGPWD = 1006;

    public static String APP_ID_WEIXING = "YOUR_WEIXIN_APP_ID";
    public static String APP_SECRET_WEIXING = "YOUR_WEIXIN_APP_SECRET";
    /**
     * The WeChat session fields start empty or zero and hold values only after something assigns
     * them.
     */
    public static String WEI_XING_CODE = ""; // 微信回调的code
    public static String WEI_XING_access_token = ""; // 登录成功后的 access_token
    public static int WEI_XING_expires_in = 0;
    public static String WEI_XING_refresh_token = "";
    public static String WEI_XING_openid = "";
    public static String WEI_XING_scope = "";
    public static String WEI_XING_unionid = "";
    public static weixinModel weixin_userinfo = null;//微信用户信息

    public static String APP_ID_QQ = "YOUR_QQ_APP_ID";
    public static String APP_SECRET_QQ = "YOUR_QQ_APP_SECRET";
    public static String QQ_openid = "";
    public static String QQ_nickname = "";
    public static String QQ_headimgurl = "";
    public static String QQ_accessToken = "";
    public static int QQ_sex = 0;
    public static qqModel qq_userinfo = null;//qq用户信息


    public static String APP_KEY_WEIBO = "YOUR_WEIBO_APP_KEY";
    public static String APP_SECRET_WEIBO = "YOUR_WEIBO_APP_SECRET";
    public static String SCOPE_WEIBO = "all";
    public static String REDIRECT_URL_WEIBO = "https://api.weibo.com/oauth2/default.html";
    public static weiboModel weibo_userinfo = null;//微博用户信息
    public static String weibo_accessToken = "";

    public static int SHARE_WEB_MIN_LEN = 3;

    public static String mPayid = "";
    public static int mMoney = 0;
    public static int mPayType = 0;
    /**
     * -1 means no payment choice; mPayid and mMoney start as empty and 0.
     */
    public static int PayChoose = -1; // 未选择

    public static void clear() {
    }

}
