/*
 * Flat holder of a user's account record, with contact and identity Strings and int buy, win and
 * scoring counts. drawMoney and freeze are floats while donotDrawMoney is a String, so that one
 * must be parsed before any sum.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class getUserInfo extends BaseModel implements Serializable {
    public String address;
    public int buyRecord;
    public String donotDrawMoney;
    public float drawMoney;
    public String email;
    public float freeze;
    public String identityCard;
    public String lastConsumeTime;
    public String lastSignTime;
    public String mobile;
    public String realName;
    public int scoring;
    public int sex;
    public String token;
    public String userId;
    public String userLogo;
    public String userNo;
    public String username;
    public int winRecord;
}
