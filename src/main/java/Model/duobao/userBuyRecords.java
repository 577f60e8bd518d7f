/*
 * A page of userBuyItem entries, held in a field named joinRecordList, with int totals.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class userBuyRecords extends BaseModel implements Serializable {
    public List<userBuyItem> joinRecordList;
    public int pageCount;
    public int recordCount;
}
