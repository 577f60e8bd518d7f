/*
 * Turns a flat list of categories into rows for the category screen. setDataList groups the items
 * into metroType rows, and getItemViewType and getView give each row one of two layouts: an inner
 * grid of small categories or one large picture. For every inner grid it creates, the adapter is
 * also the click listener, so tapping a small category opens TypeAreaActivity with that category's
 * name and id.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.typeList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.type.TypeAreaActivity;

import java.util.ArrayList;
import java.util.List;

import widget.ListView.MyGridView;

/**
 * 分类adapter
 */
public class TypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	RequestQueue mQueue;
	ImageLoader mImageLoader;

	private Context context;
	private int bgNop;
	private int bgs = 0;
	private int bgd = 0;
	private int bgp = 0;
	
	private LayoutInflater mInflater;
	private ArrayList<metroType> dataList;

	public TypeAdapter(Context context, ImageLoader mImageLoader) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		dataList = new ArrayList<metroType>();
		this.mImageLoader = mImageLoader;
	}

	/**
	 * Each run of consecutive flag-1 items becomes one gallery row, and every other item becomes
	 * its own large row. For flags 1,1,2,1 the rows are gallery(a,b), large(c), gallery(d). Rows
	 * are appended after any already present, and a null list changes nothing.
	 */
	public void setDataList(ArrayList<typeList> dataL) {
		if (dataL != null) {
			boolean islittle = true;
			metroType mt = null;
			for (int i = 0; i < dataL.size(); i++) {
				typeList item = dataL.get(i);

				// islittle is true at the start and after each large item, so only the first
				// flag-1 item of a run opens a new gallery row for the rest to join.
				if(islittle && item.flag == 1){
					mt = new metroType();
					mt.type = 1;
					mt.galleryList = new ArrayList<typeList>();
					dataList.add(mt);
					islittle = false;
				}

				if(item.flag == 1){
					if(mt != null){
						mt.galleryList.add(item);
					}
				} else {
					mt = new metroType();
					mt.type = 2;
					mt.bigItem = item;
					dataList.add(mt);
					islittle = true;
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (dataList != null && dataList.size() > 0) ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (position >= dataList.size()) {
			return null;
		}

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 两种布局，避免复用另一种类型的convertView
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Row type 1 maps to view type 0 and every other type to 1, staying inside the 0..1 range
		// that getViewTypeCount allows.
		return dataList.get(position).type == 1 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        metroType data = dataList.get(position);

        ViewHolder viewHolder = null;
        // A recycled convertView only comes from a row of the same view type, so its holder
        // already has the fields this row's layout needs.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (data.type == 1) {
                convertView = mInflater.inflate(R.layout.type_item1, null);
                viewHolder.lv_typesmallList = (MyGridView) convertView.findViewById(R.id.lv_typesmallList);
            } else if (data.type == 2) {
                convertView = mInflater.inflate(R.layout.type_item2, null);
                viewHolder.classifyBigPic = (ImageView) convertView.findViewById(R.id.classifyBigPic);
                viewHolder.classifyName = (TextView) convertView.findViewById(R.id.classifyName);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (dataList != null && dataList.size() > 0) {
            if (data.type == 1) {
                // A new small-category adapter is built on every bind, and this adapter is set as
                // the grid's click listener so that onItemClick below receives small-item taps.
                TypeSmallAdapter smalladp = new TypeSmallAdapter(context, mImageLoader);
                smalladp.setDataList(data.galleryList);
                viewHolder.lv_typesmallList.setAdapter(smalladp);
                viewHolder.lv_typesmallList.setOnItemClickListener(this);
            } else if (data.type == 2) {
                if (data.bigItem != null && data.bigItem.classifyBigPic != null) {
                    // Default image 0 shows no placeholder while loading, and icon_defbig is shown
                    // if the load fails.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.classifyBigPic, 0,
                            R.drawable.icon_defbig);
                    mImageLoader.get(data.bigItem.classifyBigPic, listener);
                }
            }
        }

        return convertView;
	}

	// 点击小图
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This listener is set only on the inner grids in getView, whose adapter is a
		// TypeSmallAdapter.
		TypeSmallAdapter adp = (TypeSmallAdapter) parent.getAdapter();
		if (adp != null) {
			typeList item = (typeList)adp.getItem(position);
			if(item != null){
				Intent intent = new Intent(context, TypeAreaActivity.class);
				intent.putExtra("title", item.classifyName);
				intent.putExtra("classifyId", item.classifyId);
				context.startActivity(intent);
			}
		}

	}

	private class ViewHolder {
		private MyGridView lv_typesmallList;
		private ImageView classifyBigPic;
		private TextView classifyName;
	}
	
	/**
	 * One list row: type 1 uses galleryList for the grid and type 2 uses bigItem, and setDataList
	 * always sets one of the two.
	 */
	class metroType {
		public int type = 0;
        public List<typeList> galleryList;
        public typeList bigItem;
    }
}
