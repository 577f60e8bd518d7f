/*
 * One classification entry with an id and name, big and small picture Strings and an int flag.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class typeList extends BaseModel implements Serializable {
    public String classifyBigPic;
    public int classifyId;
    public String classifyName;
    public String classifySmallPic;
    public int flag;
}
