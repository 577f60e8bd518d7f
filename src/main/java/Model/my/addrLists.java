package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class addrLists extends BaseModel implements Serializable {
    /*
     {
                addr_id	int	地址编号
                user_id	String	用户编号
                user_name	String	用户姓名
                mobile	String	手机号
                proviceName	String	省
                cityName	String	市
                addr	String	详细地址
                create_time	long	创建时间
                update_time	long	修改时间
      }
    */
    public int addrId;
    public long createTime,updateTime;
    public String userId,userName,mobile,proviceName,cityName,addr;
}
