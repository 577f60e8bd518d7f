/*
 * Draws each found good as a row with picture, title, a progress bar of how much is sold, and the
 * remaining and total counts. The buy icon on a row adds that good to the application's shared
 * bill list unless one with the same goodsId is already there, then saves the list and sends a
 * broadcast so other screens reload it. The adapter holds whatever list setDataList gives it, so
 * the activity's list and the rows stay the same object.
 */
package com.valsafen.db.main.duobao.type;

import Model.duobao.goodsList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import java.util.ArrayList;

import widget.MyTextParser;

public class TypeSearchAdapter extends BaseAdapter implements View.OnTouchListener {
	ImageLoader mImageLoader;
	RequestQueue mQueue;
	private LayoutInflater mInflater;
	private ArrayList<goodsList> dataList;
	private int bgs = 0;
	private int bgd = 0;
	private int bgp = 0;
	private int bgNop;

	private Context context;

	private int txt_sp_14;
	private int txt_sp_12;
	private int db_color_e;

	public TypeSearchAdapter(Context context, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);	
		dataList = new ArrayList<goodsList>();		
		this.mImageLoader = imageLoader;
		txt_sp_14 = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_14);
		txt_sp_12 = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
		db_color_e = context.getResources().getColor(R.color.db_color_e);
	}

	
	/**
	 * A null list is ignored and the old data kept; otherwise the reference is stored as is, not
	 * copied.
	 */
	public void setDataList(ArrayList<goodsList> dataL) {
		if (dataL != null) {
			this.dataList = dataL;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {

		return this.dataList == null || this.dataList.size() <= 0 ? 0
				: this.dataList.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions past the end give null instead of throwing.
		return position >= this.dataList.size() ? null : this.dataList
				.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final  goodsList data = this.dataList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.type_search_item,
					null);
			viewHolder.buy = (ImageView) convertView.findViewById(R.id.buy);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.score = (SeekBar) convertView.findViewById(R.id.score);
			viewHolder.buySum = (TextView) convertView
					.findViewById(R.id.buySum);
			viewHolder.schemeSumNum = (TextView) convertView
					.findViewById(R.id.schemeSumNum);


			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Title and counts are filled in on every call, so a reused row shows the new good's text.
		if (this.dataList != null && this.dataList.size() > 0) {
			ImageLoader.ImageListener listener;
			if (data.pic != null) {
				// No placeholder while loading; the default goods icon is shown if the load fails.
				listener = ImageLoader.getImageListener(viewHolder.pic, 0,
						R.drawable.icon_goods_def);
				mImageLoader.get(data.pic, listener);
			}

			viewHolder.title.setText("" + data.title);
		     // Float division keeps the fraction: with 25 left out of 100, 1 - 0.25 gives 0.75, so
		     // the bar shows 75.
		     int score = (int) ((1 - data.leftCount / (float)data.schemeSumNum)*100);
		     viewHolder.score.setProgress(score);
		     // Touches on the bar are swallowed by onTouch, so it only displays progress.
		     viewHolder.score.setOnTouchListener(this);
		     
		     MyTextParser leftCountParser = new MyTextParser();
		     leftCountParser.append("剩余：", txt_sp_12, db_color_e);
		     leftCountParser.append(""+data.leftCount, txt_sp_12, db_color_e);
		     leftCountParser.parse(viewHolder.buySum);
		     
		     MyTextParser schemeSumParser = new MyTextParser();
		     schemeSumParser.append("总需：", txt_sp_12, db_color_e);
		     schemeSumParser.append(""+data.schemeSumNum, txt_sp_12, db_color_e);
		     schemeSumParser.parse(viewHolder.schemeSumNum);
		     
		     // A new listener per bind ties the button to the good now shown in the row, since the
		     // row view may be reused.
		     viewHolder.buy.setOnClickListener(new AddToListsClickListener(data));
		     

		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView buy;
		private ImageView pic;
		private TextView title;
		private SeekBar score;
		private TextView buySum;
		private TextView schemeSumNum;
	}
	
	class AddToListsClickListener implements View.OnClickListener{
		public goodsList mData =null;
		public AddToListsClickListener(final goodsList data){
			mData = data;
		}
		@Override
		public void onClick(View v) {
			if(mData != null){
				// Casting the context to Activity means the adapter must be built with an
				// Activity, as the search screen does.
				MyApplication mApplication = (MyApplication)((Activity)context).getApplication();
				// If the application has no bill list, the click does nothing and shows no
				// message.
				if(mApplication.mBillList != null){
					
					for(int i=0;i<mApplication.mBillList.size();i++){
						goodsList items = mApplication.mBillList.get(i);
						// Goods are matched by goodsId alone, so a second add of the same good
						// only shows a message.
						if(items != null && items.goodsId == mData.goodsId){
							Toast.makeText(v.getContext(), "此商品已添加！" , Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					
					// The good is marked chosen with status 1 and a starting value of its price
					// cut down to an int, for example 9.9 becomes 9.
					mData.isChoose= true;
					mData.status=1;
					mData.myCaluclateVal = (int)mData.price;
					// Inserted at the front, and it is the same object shown in the search list,
					// not a copy.
					mApplication.mBillList.add(0,mData);	
					Toast.makeText(v.getContext(), "添加至清单成功！" , Toast.LENGTH_SHORT).show();
					// The list is saved before the broadcast so screens that reload on it read the
					// new entry.
					mApplication.cacheBillListCache();
					Intent intents = new Intent();
					intents.setAction(DefPublic.BROADCAST_LISTS_REFLASH);
					v.getContext().sendBroadcast(intents);
				}

			}

		}
		
	}
	
	// Consumes touches so the progress bar cannot be dragged by the user.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
}
