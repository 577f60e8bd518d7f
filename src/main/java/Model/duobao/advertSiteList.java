/*
 * Groups the adverts of one site in advertList, with int paging counts, load time, advert type and
 * the site's id and name.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class advertSiteList extends BaseModel implements Serializable {
    public List<advertList> advertList;
    public int advertType;
    public int loadTime;
    public int pageCount;
    public int recordCount;
    public int siteId;
    public String siteName;
}
