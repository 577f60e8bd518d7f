/*
 * A page of goodsList results with the int pageCount and recordCount totals.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class findGoods extends BaseModel implements Serializable {
    public List<goodsList> goodsList;
    public int pageCount;
    public int recordCount;
}
