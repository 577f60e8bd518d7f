package Model.my;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class payList extends BaseModel implements Serializable {
    /*
    * pageCount interget  总页数
    * recordCount interget 总记录数
    * payRecords List    充值记录
    *
    * */
    public int pageCount, recordCount;
    public List<payRecord> payRecords;

}
