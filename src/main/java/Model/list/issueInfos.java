package Model.list;

import Model.BaseModel;

import java.io.Serializable;

public class issueInfos extends BaseModel implements Serializable {
    /*
    id	interget	期号编号
    username	String	用户名
    goods_id	interget	商品编号
    issue	interget	商品期号
    left_count	interget	剩余抽奖码
    end_time	String	开奖时间
    open_time	String	开奖时间
    surplus_time	long	剩余时间
    */
    public int id,goodsId,issue,leftCount;
    public String username;
    public long surplusTime;
    public String endTime,openTime;
}
