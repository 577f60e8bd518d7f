/*
 * Profile holder whose fields are all Strings except sex, an int, and privilege, a List of Strings
 * that stays null when unset.
 */
package Model.account;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class weixinModel extends BaseModel implements Serializable {
    public String city;
    public String country;
    public String headimgurl;
    public String nickname;
    public String openid;
    public List<String> privilege;
    public String province;
    public int sex;
    public String unionid;
}
