/*
 * Wraps a list of shoppingitem entries under the field data.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class shoppingList extends BaseModel implements Serializable {
    public List<shoppingitem> data;
}
