/*
 * Four winner fields, and unlike the other classes it neither extends BaseModel nor implements
 * Serializable.
 */
package Model.duobao;

public class goodsOpenWin {
    public int joinCount;
    public int userWinCode;
    public String username;
    public String winTime;
}
