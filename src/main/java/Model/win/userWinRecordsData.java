package Model.win;

import java.util.List;

public class userWinRecordsData {
	/**
	 *pageCount	interget	总页数
	 * recordCount	interget	总记录数
	 * todayWinCount	interget	今天中奖次数
	 * weekWinCount	interget	本周中奖次数
	 * monthWinCount	interget	本月中奖次数
	 * winRecordList	List	中奖信息
	 * */
	public List<winRecordList> winRecordList;
	public int recordCount,monthWinCount,weekWinCount,todayWinCount,pageCount;
}
