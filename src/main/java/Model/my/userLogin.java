package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class userLogin extends BaseModel implements Serializable {
    /*
    userId	String	用户编号
    username	String	用户名
    userLogo	String	用户图标
    mobile	String	手机号
    realName	String	真实姓名
    userNo	String	编号
    sex	int	性别、 0-未设置 1-男 2-女
    freeze	float	消费金额
    totalScore	int	总积分
    scoring	int	消费积分
    winRecord	int	中奖次数
    buyRecord	int	购买次数
    lastConsumeTime	String	最近消费时间(20160101 12:30 或者 10:30)
    address	String	收货地址
    lastSignTime	String	最近签到时间(20160101)
    identityCard	String	身份证号
    email	String	邮箱
    drawMoney	float	提现金额
    donotDrawMoney	String	不满足提现订单描述
    token	String	登录token
    * */
    public String userId, username, userLogo, mobile, realName, userNo, lastConsumeTime, address, lastSignTime, identityCard, email, donotDrawMoney, token;
    public int sex, totalScore, scoring, winRecord, buyRecord;
    public float freeze, drawMoney;


}
