/*
 * One goods entry with content, pictures, remark and title, plus int goodsId, issue, leftCount,
 * schemeSumNum and status.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class shoppingitem extends BaseModel implements Serializable {
    public String content;
    public int goodsId;
    public int issue;
    public int leftCount;
    public String pic;
    public String picContent;
    public String remark;
    public int schemeSumNum;
    public int status;
    public String title;
}
