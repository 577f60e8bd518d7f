/*
 * One join entry, with a user's id, number, name, picture, address and IP as Strings, plus int
 * code, join count and type.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class joinRecord extends BaseModel implements Serializable {
    public String joinDate;
    public String joinTime;
    public int type;
    public String userAddr;
    public int userCode;
    public String userId;
    public String userIp;
    public int userJoins;
    public String userName;
    public String userNo;
    public String userPic;
}
