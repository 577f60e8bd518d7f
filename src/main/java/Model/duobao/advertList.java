/*
 * Describes one advert with its id, picture and link URLs, text, and start, end and creation times
 * as Strings, plus int popup and type values.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class advertList extends BaseModel implements Serializable {
    public int advertId;
    public String advertPic;
    public String content;
    public String createTime;
    public String endTime;
    public int popup;
    public String showUrl;
    public String startTime;
    public String statusDesc;
    public String title;
    public int type;
    public String url;
}
