/*
 * Pairs a list of advertList entries with a list of classifyList groups.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class mainModel extends BaseModel implements Serializable {
    public List<advertList> advertList;
    public List<classifyList> classifyList;
}
