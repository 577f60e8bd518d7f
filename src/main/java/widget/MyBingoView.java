/*
 * Shows a winner announcement in four text fields from the my_bingo layout: name, join count,
 * lucky code and reveal time. setContent fills all four at once. It writes the name and time as
 * plain prefixed text and builds the count and code lines through MyTextParser at one size and
 * colour. The setXxxParser methods instead hand a caller-built parser to a single field.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

// 中奖公告
public class MyBingoView extends RelativeLayout {

	private Context mContext;

	private TextView winUserName = null;// 获奖者姓名
	private TextView winUserJoins = null;// 本次参与人次
	private TextView winUserCode = null;// 幸运号码
	private TextView openTime = null;// 揭晓时间
	/**
	 * Colour resource db_color_a, read once in the attribute constructor and reused for every
	 * styled piece in setContent.
	 */
	private int db_color_a;
	
	public MyBingoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_bingo, this);

		winUserName = (TextView) findViewById(R.id.winUserName);
		winUserJoins = (TextView) findViewById(R.id.winUserJoins);
		winUserCode = (TextView) findViewById(R.id.winUserCode);
		openTime = (TextView) findViewById(R.id.openTime);
		db_color_a = mContext.getResources().getColor(R.color.db_color_a);
	}

	public MyBingoView(Context context) {
		super(context);
		mContext = context;
	}

	// 设置获奖者信息
	public void setContent(String UserName, String UserJoins, String UserCode,
			String openT) {
		winUserName.setText("获  奖  者：" + UserName);
		// The join line is three pieces appended in display order: label, count, unit. All use the
		// txt_sp_12 pixel size and db_color_a, then parse applies them to winUserJoins.
		MyTextParser textParser = new MyTextParser();
		textParser.append("本次参与：", mContext.getResources()
				.getDimensionPixelSize(R.dimen.txt_sp_12), db_color_a);
		textParser.append(UserJoins, mContext.getResources()
				.getDimensionPixelSize(R.dimen.txt_sp_12), db_color_a);
		textParser.append("人次", mContext.getResources()
				.getDimensionPixelSize(R.dimen.txt_sp_12), db_color_a);
		textParser.parse(winUserJoins);

		// A separate parser builds the lucky-code line the same way, label then code, for
		// winUserCode.
		MyTextParser textParser2 = new MyTextParser();
		textParser2.append("幸运号码：", mContext.getResources()
				.getDimensionPixelSize(R.dimen.txt_sp_12), db_color_a);
		textParser2.append(UserCode, mContext.getResources()
				.getDimensionPixelSize(R.dimen.txt_sp_12), db_color_a);
		textParser2.parse(winUserCode);

		openTime.setText("揭晓时间：" + openT);
	}

	/**
	 * Each of these four passes a caller-prepared parser to one field, so its styling need not
	 * match setContent's fixed size and colour.
	 */
	public void setWinUserNameParser(MyTextParser mytext) {
		mytext.parse(winUserName);
	}

	public void setWinUserJoinsParser(MyTextParser mytext) {
		mytext.parse(winUserJoins);
	}

	public void setWinUserCodeParser(MyTextParser mytext) {
		mytext.parse(winUserCode);
	}

	public void setOpenTimeParser(MyTextParser mytext) {
		mytext.parse(openTime);
	}
}
