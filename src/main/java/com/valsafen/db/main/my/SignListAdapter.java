/*
 * Shows sign-in records as rows in a list view. setDataList swaps in the list and asks the view to
 * redraw, getCount tells the view how many rows exist, and getView fills one row per record,
 * inflating it or reusing a recycled one.
 */
package com.valsafen.db.main.my;

import Model.my.signList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;

import java.util.List;

/**
 * 签到记录列表适配器: one row per sign-in, with its date, weekday and the points it gave.
 */
public class SignListAdapter extends BaseAdapter {

	private Context mContext = null;
	ImageLoader mImageLoader;
	private List<signList> dataList;

	public SignListAdapter(Context ctx, ImageLoader imageLoader) {
		mContext = ctx;
		mImageLoader = imageLoader;
	}

	public void setDataList(List<signList> dataL) {
		// A null list is ignored, so the rows already shown stay on screen.
		if (dataL != null) {
			dataList = dataL;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// The view asks only for positions below getCount, which stays zero until a list has been
		// set.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the view passes no recycled one; a reused row has all
		// three texts overwritten below, so no old values leak through.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_checkin_item, parent, false);
		}
		signList data = dataList.get(position);
		((TextView) convertView.findViewById(R.id.sign_time)).setText(data.createTime);
		((TextView) convertView.findViewById(R.id.sign_week)).setText(data.week);
		((TextView) convertView.findViewById(R.id.sign_score)).setText("+" + data.score + "积分");
		return convertView;
	}
}
