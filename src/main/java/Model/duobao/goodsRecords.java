/*
 * A page of goodsRecordList entries with int pageCount and recordCount totals.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class goodsRecords extends BaseModel implements Serializable {
   public List<goodsRecordList> goodsRecordList;
    public int pageCount;
    public int recordCount;
}
