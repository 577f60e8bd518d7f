/*
 * Serializable sign-in entry holding week, score and creation time, all as strings.
 */
package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class signList extends BaseModel implements Serializable {
    public String week, score, createTime;
}
