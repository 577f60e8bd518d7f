/*
 * BaseAdapter for a grid of small classes. setDataList swaps in the list and refreshes the grid.
 * getView inflates type_small_item once per cell and keeps its picture and name views in a
 * ViewHolder stored as the cell's tag. It then sets the class name and asks the shared Volley
 * ImageLoader for the small picture.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.typeList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the small classes in one gallery row of TypeAdapter: each cell shows the class's small
 * picture and its name.
 */
public class TypeSmallAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<typeList> dataList;
	private ImageLoader mImageLoader;

	public TypeSmallAdapter(Context context, ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		dataList = new ArrayList<typeList>();
		mImageLoader = imageLoader;
	}

	/**
	 * A null list is ignored and the cells already shown stay. A non-null list replaces the
	 * current one and the grid is redrawn.
	 */
	public void setDataList(List<typeList> dataL) {
		if (dataL != null) {
			dataList = dataL;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of throwing.
		return position >= dataList.size() ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookups happen only for a new cell. A recycled cell reuses the holder
		// kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.type_small_item, null);
			viewHolder.classifySmallPic = (ImageView) convertView.findViewById(R.id.classifySmallPic);
			viewHolder.classifyName = (TextView) convertView.findViewById(R.id.classifyName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		typeList data = dataList.get(position);
		viewHolder.classifyName.setText(data.classifyName);
		// The picture is requested only when classifySmallPic is set. The default image of 0 shows
		// nothing while loading, and icon_goods_def is shown if the load fails.
		if (data.classifySmallPic != null) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.classifySmallPic, 0,
					R.drawable.icon_goods_def);
			mImageLoader.get(data.classifySmallPic, listener);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView classifySmallPic;
		private TextView classifyName;
	}
}
