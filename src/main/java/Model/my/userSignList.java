package Model.my;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class userSignList extends BaseModel implements Serializable {
    /*
    pageCount	interget	总页数
    recordCount	interget	总记录数
    curWeek	String	本周的星期几（0-9）
    signList	List	签到记录
    signCount	interget	连续签到次数
    scoreSum	interget	本周获取的积分
    isSign	interget	是否已经签到0-未签到1-已签到
    * */
    public String curWeek;
    public List<signList> signList;
    public int signCount, isSign, pageCount, recordCount, scoreSum;
}
