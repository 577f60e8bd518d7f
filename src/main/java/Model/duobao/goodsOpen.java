/*
 * Combines one schemaList with winner fields and paging counts, where userWinCode is a long rather
 * than an int.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class goodsOpen extends BaseModel implements Serializable {
    public int joinCount;
    public int pageCount;
    public int recordCount;
    public schemaList schema;
    public long userWinCode;
    public String username;
    public String winTime;
}
