/*
 * Wraps a single HeadModel under the field head.
 */
package Model.duobao;

import Model.BaseModel;
import Model.HeadModel;

import java.io.Serializable;

public class stroeGoodsHead extends BaseModel implements Serializable {

    public HeadModel head;

}
