/*
 * Serializable wrapper around a list of addrLists address entries for a user.
 */
package Model.my;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class userAddrList extends BaseModel implements Serializable {
    /*
    addrList List 用户地址列表
    * */
    public List<addrLists> addrList;
}
