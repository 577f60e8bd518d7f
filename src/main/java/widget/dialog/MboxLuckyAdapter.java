/*
 * Lists codes one per inflated row, colouring the code equal to winUserCode with db_color_a and
 * every other code with db_color_d.
 */
package widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsafen.db.R;

import java.util.List;

//夺宝号码列表,中奖号码标红
public class MboxLuckyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> dataList;
	private String winUserCode = "";

	private int db_color_a;
	private int db_color_d;

	public MboxLuckyAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		db_color_a = context.getResources().getColor(R.color.db_color_a);
		db_color_d = context.getResources().getColor(R.color.db_color_d);
	}

	/**
	 * The code equal to winUserCode is shown in the highlight colour. A null list shows no codes.
	 */
	public void setDataList(List<String> dataL, String winUserCode) {
		this.dataList = dataL;
		this.winUserCode = winUserCode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the colour is set on every row and not only the winning one;
		// otherwise a reused winning row would stay highlighted.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_lucky_item, parent, false);
		}
		TextView code = (TextView) convertView.findViewById(R.id.lucky_code);
		String item = dataList.get(position);
		code.setText(item);
		// equals is called on the list entry, so a null winUserCode simply matches no code.
		code.setTextColor(item.equals(winUserCode) ? db_color_a : db_color_d);
		return convertView;
	}
}
