package Model.win;

import java.util.List;

/**
 * "pageCount": 0,
 "recordCount": 0,

 "todayWinCount": 98,
 "weekWinCount": 98,
 "monthWinCount": 98,
 "winRankList": [
 */
public class winRankListData {
	/**
	 * Its elements reuse winRecordList rather than a rank-specific type.
	 */
	public List<winRecordList> winRankList;
	public int recordCount,monthWinCount,weekWinCount,todayWinCount,pageCount;
}
