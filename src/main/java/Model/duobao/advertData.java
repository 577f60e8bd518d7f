/*
 * Wraps a list of advertSiteList entries under the field data.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class advertData extends BaseModel implements Serializable {
    public List<advertSiteList> data;
}
