package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class dopay extends BaseModel implements Serializable {
/*	appid	String	mycard公司系统id
	waresid	String	产品编号（VIP=1、时间币=2、龙币=3）
	waresname	String	产品名称
	cporderid	String	厂商自定义订单号（支付id 跟下面的自定义交易号转一下，注意抽成10位）
	appuserid	String	商家用户标识（暂时写成帐号id）
	notifyurl	String	发货通知地址（异步回调）
	pay_id	String	对应 cporderid
	transid	String	自己的交易号（自己的订单号，对应 pay_id ）
	price	float	商家定义的价格rmb，注意不要传入小数,钻石类的需要传入10倍后的整数（充值钻石类的需要*10000转入）
	currency	String	货币类型（RMB）*/


	public String waresname;
	public String cporderid;
	public String appuserid;

	public String appid;
	public String waresid;//产品编号
	public float price;
	public String currency;
	public String notifyurl;
	public String payId;
	public String transid;

}
