/*
 * Serializable holder for share content: title, detail title, image URL and URL string.
 */
package Model.webview;

import Model.BaseModel;

import java.io.Serializable;

public class ShareInfoModel extends BaseModel implements Serializable {
    public String title;
    public String detailTitle;
    public String imgUrl;
    public String urlStr;
}
