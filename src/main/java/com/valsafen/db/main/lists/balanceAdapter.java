/*
 * ListView adapter for the checkout rows. setDataList installs the list and refreshes the view.
 * getView inflates list_balance_item once per row view, keeps its two TextViews in a ViewHolder
 * stored as the view's tag, and fills them from the item at that position.
 */
package com.valsafen.db.main.lists;

import Model.list.balance_item;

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
 * Rows of the checkout list in balanceAct: the title of each item passed in and the 夺呗币 it puts in.
 */
public class balanceAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<balance_item> dataList;
	ImageLoader mImageLoader;

	public balanceAdapter(Context ctx, ImageLoader imageLoader) {
		mContext = ctx;
		mImageLoader = imageLoader;
	}

	public void setDataList(List<balance_item> dataL) {
		// A null list is ignored and the current rows stay. Otherwise the given list replaces the
		// current one and the view refreshes.
		if (dataL != null) {
			dataList = dataL;
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		// Until setDataList receives a non-null list the adapter reports zero rows, so the list
		// never calls getView in that state.
		return dataList != null ? dataList.size() : 0;
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		if (convertView == null) {
			// Passing parent with false applies the list's layout params to the row without adding
			// the row to the list itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_balance_item, parent, false);
			item = new ViewHolder();
			item.title = (TextView) convertView.findViewById(R.id.title);
			item.buySum = (TextView) convertView.findViewById(R.id.buySum);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		balance_item data = dataList.get(position);
		item.title.setText(data.title);
		// The currency word follows the amount with no space, e.g. a buySum of 10 shows as
		// "10夺呗币".
		item.buySum.setText(data.buySum + "夺呗币");
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView buySum;
	}
}
