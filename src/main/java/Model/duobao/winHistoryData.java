/*
 * A page of winHistory entries with int pageCount and recordCount totals.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class winHistoryData extends BaseModel implements Serializable {
    public int pageCount;
    public int recordCount;
    public List<winHistory> winHistoryList;
}
