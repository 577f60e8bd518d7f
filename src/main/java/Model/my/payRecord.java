package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class payRecord extends BaseModel implements Serializable {
    /*
    id	String	用户编号
    status	int	状态 0-初始化 1-成功 2-失败
    price	float	价格 (保留两位小数点)
    pay_type	int	支付方式 0-Mycard 1-阿里支付
    type	int	充值类型  1-朵币 2-会费
    typeDesc	String	类型描述
    remark	String	备注
    client_type	int	客户端类型 0-web端 1-android（默认） 2-ios
    create_time	String	创建时间(String类型)
    update_time	String	修改时间(String类型)
    * */
    public String updateTime,id,userId,typeDesc,remark,createTime;
    public int clientType,status,type,payType;
    public float price;
}
