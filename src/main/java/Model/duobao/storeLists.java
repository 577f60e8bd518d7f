/*
 * One stored goods entry with a collectionId, nested goodInfos and issueInfos objects from
 * Model.list, and its own counts, price and title.
 */
package Model.duobao;

import Model.BaseModel;
import Model.list.goodInfos;
import Model.list.issueInfos;

import java.io.Serializable;

public class storeLists extends BaseModel implements Serializable {
    public int buySum;
    public int collectionId;
    public String createTime;
    public goodInfos goodInfo;
    public int goodsId;
    public int issue;
    public issueInfos issueInfo;
    public int leftCount;
    public String pic;
    public float price;
    public int schemeSumNum;
    public int status;
    public String title;
    /**
     * As in goodsList, these start at 0 and false when an instance is built through the
     * constructor.
     */
    public int myCaluclateVal = 0;
    public boolean isChoose = false;
}
