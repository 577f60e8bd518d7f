/*
 * Wraps one userLogin object, from Model.my, under the field userInfo.
 */
package Model.account;

import Model.BaseModel;
import Model.my.userLogin;

import java.io.Serializable;

public class openLogin extends BaseModel implements Serializable {
    public userLogin userInfo;
}
