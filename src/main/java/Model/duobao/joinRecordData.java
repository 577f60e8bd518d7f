/*
 * A page of joinRecord entries with int pageCount and recordCount totals.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class joinRecordData extends BaseModel implements Serializable {
    public List<joinRecord> joinRecordList;
    public int pageCount;
    public int recordCount;
}
