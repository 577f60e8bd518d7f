/*
 * Fills a ListView with payment records. Callers pass a list to setDataList, which swaps it in and
 * calls notifyDataSetChanged; the list view then asks getCount for the row total and getView for
 * each row. getView inflates my_balance_all_item only when there is no row to recycle, keeps its
 * four text views in a ViewHolder tag, and fills them with the record's description, status label,
 * time and price.
 */
package com.valsafen.db.main.my.MyBalance;

import Model.duobao.userBuyItem;
import Model.my.payRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.RecordAdapter;

import java.util.ArrayList;

import widget.Countdown.CountdownView;

public class BalanceAllAdapter extends BaseAdapter implements
        CountdownView.OnCountdownEndListener {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<payRecord> dataList;
	private int bgNop;
	private int bgs = 0, bgd = 0, bgp = 0;
	private RecordAdapter.OnSeeLuckyNumClick mLuckyClick;
	RequestQueue mQueue;

	// 字体大小
	private int txt_sp_12, txt_sp_10;
	// 几种颜色
	private int kColor_99,db_color_e, db_color_g, db_color_k;

	/**
	 * Dimension and color resources are read once here so rows never query Resources; the image
	 * loader and lucky-number callback are only stored.
	 */
	public BalanceAllAdapter(Context context, ImageLoader imageLoader,
			RecordAdapter.OnSeeLuckyNumClick onlucky) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		dataList = new ArrayList<payRecord>();
		this.mImageLoader = imageLoader;
		mLuckyClick = onlucky;

		txt_sp_12 = context.getResources().getDimensionPixelSize(
				R.dimen.txt_sp_12);
		db_color_e = context.getResources().getColor(R.color.db_color_e);
		txt_sp_10 = context.getResources().getDimensionPixelSize(
				R.dimen.txt_sp_10);
		kColor_99 = context.getResources().getColor(R.color.kColor_99);
		db_color_k = context.getResources().getColor(R.color.db_color_k);
		db_color_g = context.getResources().getColor(R.color.db_color_g);
	}

	/**
	 * A null list is ignored and the old rows stay; a non-null list is kept by reference, not
	 * copied, so the caller's later edits appear on the next notify.
	 */
	public void setDataList(ArrayList<payRecord> dataL) {
		if (dataL != null) {
			dataList = dataL;
			this.notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		if (dataList != null && dataList.size() > 0)
			return dataList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing; with 3 records, position 3
		// returns null.
		return (position >= dataList.size()) ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Without a view to recycle, a row is inflated and its views found once; otherwise the
		// holder saved in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.my_balance_all_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.status);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.money = (TextView) convertView.findViewById(R.id.money);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (dataList != null && dataList.size() > 0) {
			payRecord data = dataList.get(position);
			viewHolder.title.setText(data.typeDesc);

			// Only statuses 0, 1 and 2 set a label; any other value leaves the status text as it
			// was, which on a recycled row is the previous record's label.
			if (data.status == 0) {
				viewHolder.status.setText("登记");
			} else if (data.status == 1) {
				viewHolder.status.setText("成功");
			} else if (data.status == 2) {
				viewHolder.status.setText("失败");
			}
			viewHolder.date.setText(data.createTime);
			// The price is joined to the yuan sign by string concatenation, so a price of 12.5
			// shows as ￥12.5.
			viewHolder.money.setText("￥"+data.price);	
		}
		return convertView;
	}

	@Override
	public void onEnd(CountdownView cv) {

	}

	/**
	 * Hands its stored purchase item to the lucky-number callback on click, and does nothing when
	 * no callback was given.
	 */
	class OnOpenClickEvent implements View.OnClickListener {
		userBuyItem mData;

		public OnOpenClickEvent(userBuyItem data) {
			mData = data;
		}

		@Override
		public void onClick(View v) {
			if (mLuckyClick != null) {
				mLuckyClick.Click(mData);
			}
		}
	}

	ImageLoader mImageLoader;

	private class ViewHolder {
		private TextView title, status, date, money;
	}

}
