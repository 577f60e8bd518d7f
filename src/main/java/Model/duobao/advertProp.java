/*
 * Wraps a single advertList object under the field advert.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class advertProp extends BaseModel implements Serializable {
    public advertList advert;
}
