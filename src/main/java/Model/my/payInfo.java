package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class payInfo extends BaseModel implements Serializable
{
/*
id	String	充值信息
user_id	String	用户id
status	int	状态，0-初始化 1-成功 2-失败
pay_id	String	接口订单号
price	float	价格，单位元 （保留两位小数点）
pay_type	int	支付方式0-Mycard 1-阿里支付
type	int	充值类型 1-朵币 2-会费
client_type	int	客户端类型 0-web端 1-android（默认）2-iOS
create_time	long	创建时间
update_time	long	更新时间
url	String	mycard地址
*/
	public int status,pageCount,recordCount,type,payType,clientType;
	public long createTime,updateTime;
	public String id,userId,payId,url;
	public float price;
}
