/*
 * Wraps a list of typeList entries under the field data.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class getClassification extends BaseModel implements Serializable {
    public List<typeList> data;
}
