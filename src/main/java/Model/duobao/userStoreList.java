/*
 * A page of storeLists entries with int pageCount and recordCount totals.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class userStoreList extends BaseModel implements Serializable {
   public List<storeLists> storeList;
    public int pageCount;
    public int recordCount;
}
