/*
 * One winner notice with goods id, title, picture, winner name and code, and an issue held as a
 * String rather than an int.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class winInfoBroadcastData extends BaseModel implements Serializable {
    public String aroundTime;
    public int goodsId;
    public String issue;
    public String pic;
    public String title;
    public int winUserCode;
    public String winUserName;

}
