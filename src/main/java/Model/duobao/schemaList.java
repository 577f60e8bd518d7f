/*
 * Holds a single issue of a goods item, not a collection, with status, open time, picture and
 * winner fields.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class schemaList extends BaseModel implements Serializable {
    public int goodsId;
    public int isWin;
    public int issue;
    public int issueId;
    public String openTime;
    public String pic;
    public String remark;
    public int schemeSumNum;
    public int status;
    public String statusDesc;
    /**
     * surplus is a long while winUserCode is an int, whereas goodsRecordList holds both as longs.
     */
    public long surplus;
    public String title;
    public int type;
    public String winUserAddr;
    public int winUserCode;
    public String winUserId;
    public int winUserJoins;
    public String winUserName;
    public String winUserPic;
}
