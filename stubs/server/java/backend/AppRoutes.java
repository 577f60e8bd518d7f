// Part of the stand-in for the app's backend (see StubServer): the routes the app calls at start
// (MyApplication's timers and re-login, the splash screen logoAct).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppRoutes {

    /** Head code of a refused login. */
    public static final int WRONG_LOGIN = 3;

    static void register(StubServer s) {
        s.route("/winInfoBroadcast", AppRoutes::winInfoBroadcast);
        s.route("/keepToken", AppRoutes::keepToken);
        s.route("/userLogin", AppRoutes::userLogin);
        s.route("/openLogin", AppRoutes::openLogin);
        s.route("/initAdvInfo", AppRoutes::initAdvInfo);
    }

    /** Model.duobao.winInfoBroadcast: the wins in state, newest first. */
    static Object winInfoBroadcast(Req req) {
        List<State.Win> wins = new ArrayList<>(req.state.wins);
        wins.sort(Comparator.comparingLong((State.Win w) -> w.openTime).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Win w : wins) {
            State.Good g = req.state.good(w.goodsId);
            State.User u = req.state.user(w.userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("aroundTime", aroundTime(w.openTime));
            m.put("goodsId", w.goodsId);
            m.put("issue", String.valueOf(w.issue));
            m.put("pic", g == null ? null : g.pic);
            m.put("title", g == null ? null : g.title);
            m.put("winUserCode", w.winUserCode);
            m.put("winUserName", u == null ? null : u.username);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("winList", list);
        return data;
    }

    /** How long ago, as the ticker shows it ("恭喜 X 5分钟前夺得 ..."). */
    static String aroundTime(long time) {
        long minutes = Math.max(0, (System.currentTimeMillis() - time) / 60_000L);
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }

    /** A known token stays valid; any other gets 21. */
    static Object keepToken(Req req) throws Fail {
        req.user().keptAt = System.currentTimeMillis();
        return new LinkedHashMap<String, Object>();
    }

    /** loginName is the user name or the mobile number. */
    static Object userLogin(Req req) throws Fail {
        String name = req.str("loginName");
        String password = req.str("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            throw new Fail(WRONG_LOGIN, "请输入用户名和密码");
        }
        for (State.User u : req.state.users) {
            if (name != null && (name.equals(u.username) || name.equals(u.mobile))
                    && u.password != null && u.password.equals(password)) {
                return userInfo(req.state, u, req.state.login(u));
            }
        }
        throw new Fail(WRONG_LOGIN, "用户名或密码错误");
    }

    /** Model.account.openLogin: finds or creates the user of type + openId. */
    static Object openLogin(Req req) throws Fail {
        int type = req.num("type", 0);
        String openId = req.str("openId");
        if (openId == null || openId.isEmpty()) {
            throw new Fail(StubServer.BAD_REQUEST, "缺少openId");
        }
        State.User user = null;
        for (State.User u : req.state.users) {
            if (u.openType == type && openId.equals(u.openId)) {
                user = u;
            }
        }
        if (user == null) {
            user = new State.User();
            user.openType = type;
            user.openId = openId;
            user.username = req.str("nickName");
            user.userLogo = req.str("face");
            String sex = req.str("sex");
            user.sex = "1".equals(sex) ? 1 : "2".equals(sex) ? 2 : 0;
            req.state.addUser(user);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", userInfo(req.state, user, req.state.login(user)));
        return data;
    }

    /** Model.duobao.initAdvInfo: the advert of site "type". */
    static Object initAdvInfo(Req req) {
        int site = req.num("type", 0);
        Map<String, Object> data = new LinkedHashMap<>();
        for (State.Advert a : req.state.adverts) {
            if (a.siteId == site) {
                data.put("bankUrl", a.url);
                data.put("picName", a.title);
                data.put("picUrl", a.advertPic);
                break;
            }
        }
        return data;
    }

    /** Model.my.userLogin's fields for u, with token. */
    public static Map<String, Object> userInfo(State state, State.User u, String token) {
        int winRecord = 0;
        for (State.Win w : state.wins) {
            if (u.userId.equals(w.userId)) {
                winRecord++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("username", u.username);
        m.put("userLogo", u.userLogo == null ? "" : u.userLogo);
        m.put("mobile", u.mobile);
        m.put("realName", u.realName);
        m.put("userNo", u.userNo);
        m.put("sex", u.sex);
        m.put("freeze", u.freeze);
        m.put("totalScore", u.totalScore);
        m.put("scoring", u.scoring);
        m.put("winRecord", winRecord);
        m.put("buyRecord", u.buyRecord);
        m.put("lastConsumeTime", u.lastConsumeTime);
        m.put("address", u.address);
        m.put("lastSignTime", u.lastSignTime);
        m.put("identityCard", u.identityCard);
        m.put("email", u.email);
        m.put("drawMoney", u.drawMoney);
        m.put("token", token);
        return m;
    }
}
