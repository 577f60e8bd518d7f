/*
 * Public-field holder for one client record, where version is an int while backVersion is a
 * String.
 */
package Model.account;

import Model.BaseModel;

import java.io.Serializable;

public class clientInfos extends BaseModel implements Serializable {
    public String backVersion;
    public String createTime;
    public String fileUrl;
    public int id;
    public int needUpdate;
    public String qr_code;
    public String remark;
    public String title;
    public int version;
}
