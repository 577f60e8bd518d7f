/*
 * Summary of one goods item as listed, with counts, price, pictures and times.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

public class goodsList extends BaseModel implements Serializable {
    public int buySum;
    public int buyedSum;
    public String content;
    /**
     * endTime and startTime are ints here, unlike the String times in getGoods.
     */
    public int endTime;
    public int goodsId;
    public int isCollection;
    public int isJoin;
    public int issue;
    public int leftCount;
    public String pic;
    public String picContent;
    public float price;
    public String remark;
    public int schemeSumNum;
    public int startTime;
    public String title;
    public String winUserName;
    /**
     * When an instance is built through its constructor, status starts at 1, isChoose at false and
     * myCaluclateVal at 0.
     */
    public int status = 1;
    public boolean isChoose = false;
    public int myCaluclateVal = 0;
}
