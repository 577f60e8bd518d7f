/*
 * One issue record of a goods item, with its status, times, picture and winner details.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class goodsRecordList extends BaseModel implements Serializable {
    public int buySum;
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
     * surplus and winUserCode are longs, while winUserCode in schemaList and getGoods is an int.
     */
    public long surplus;
    public String systemTime;
    public String title;
    public int type;
    public String winUserAddr;
    public long winUserCode;
    public String winUserId;
    public int winUserJoins;
    public String winUserName;
    public String winUserPic;
}
