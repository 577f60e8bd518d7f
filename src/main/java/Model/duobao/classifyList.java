/*
 * Pairs a classify id and name with the goodsList entries grouped under it.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class classifyList extends BaseModel implements Serializable {
  public int classifyId;
  public String classifyName;
  public List<goodsList> goodsList;

}
