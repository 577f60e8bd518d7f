/*
 * One past issue of a goods item, with its issue number, open and system times, status and the
 * winner's code, joins, name, address and picture.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class winHistory extends BaseModel implements Serializable {
    public int issue;
    public String openTime;
    public int status;
    public String statusDesc;
    public String systemTime;
    public String winUserAddr;
    public int winUserCode;
    public int winUserJoins;
    public String winUserName;
    public String winUserPic;
}
