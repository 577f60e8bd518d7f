/*
 * Three String fields, bankUrl, picName and picUrl, and nothing else.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class initAdvInfo extends BaseModel implements Serializable {
    public String bankUrl;
    public String picName;
    public String picUrl;
}
