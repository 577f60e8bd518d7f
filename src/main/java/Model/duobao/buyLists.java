/*
 * One entry of three Strings: a creation time, a user name and a value.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class buyLists extends BaseModel implements Serializable {
    public String createTime;
    public String userName;
    public String value;
}
