/*
 * Holds the buyList entries along with a lottery issue, open code and URL, a status, the
 * userWinCode and two long values, valueA and valueB.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class winValue extends BaseModel implements Serializable {
    public List<buyLists> buyList;
    public String lotteryIssue;
    public String lotteryOpenCode;
    public String lotteryOpenUrl;
    public long status;
    public String statusDesc;
    public int userWinCode;
    public long valueA;
    public long valueB;
}
