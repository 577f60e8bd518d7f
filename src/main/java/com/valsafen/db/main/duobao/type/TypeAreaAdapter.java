/*
 * Binds goods items to rows that show an image, a title, a progress bar of the share already
 * taken, and the remaining and total counts. It shows whatever list was last passed to
 * setDataList, so changes the caller makes to that list appear after notifyDataSetChanged. Each
 * row's buy icon adds its goods item to the application's shared bill list, unless an item with
 * the same goodsId is already there. It then saves that list and notifies the ICallBack given at
 * construction.
 */
package com.valsafen.db.main.duobao.type;

import Model.duobao.goodsList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import java.util.ArrayList;

import widget.MyTextParser;
import widget.pullorefresh.PullToRefreshClickItemListener;

public class TypeAreaAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;// 取得Inflater
	private ArrayList<goodsList> dataList;
	ImageLoader mImageLoader;
	private PullToRefreshClickItemListener mItemClick;
	RequestQueue mQueue;
	private int bgs = 0, bgd = 0, bgp = 0;
	private int bgNop;
	private ICallBack mCallBack = null;

	private int txt_sp_12;
	private int db_color_e;
	private int txt_sp_10;
	private int kColor_99;
	private int db_color_k;
	private int db_color_g;



	public TypeAreaAdapter(Context context, ImageLoader mImageLoader,ICallBack mCallBack) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		dataList = new ArrayList<goodsList>();
		this.mImageLoader = mImageLoader;
		this.mCallBack = mCallBack;
		
		// Text sizes and colors are read once here instead of on every bind.
		txt_sp_12 = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
		db_color_e = context.getResources().getColor(R.color.db_color_e);
		txt_sp_10 = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_10);
		kColor_99 = context.getResources().getColor(R.color.kColor_99);
		db_color_k = context.getResources().getColor(R.color.db_color_k);
		db_color_g = context.getResources().getColor(R.color.db_color_g);
	}

	/**
	 * 设置listview数据
	 * 
	 * @param dataL
	 */
	public void setDataList(ArrayList<goodsList> dataL) {
		// A null list is ignored and the previous data stays. Otherwise the given list is kept by
		// reference and not copied.
		if (dataL != null) {
			this.dataList = dataL;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (dataList != null && dataList.size() > 0)
			return dataList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the data give null instead of throwing, and the activity's item click
		// checks for that null.
		return position >= dataList.size() ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		goodsList data = dataList.get(position);

		// Recycled rows get their ViewHolder back from the tag, so the child views are looked up
		// only when a row is first inflated.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.type_area_item, null);
			mHolder.rl_panel = (RelativeLayout) convertView.findViewById(R.id.rl_panel);
			mHolder.buy = (ImageView) convertView.findViewById(R.id.buy);
			// 图片
			mHolder.pic = (ImageView) convertView.findViewById(R.id.pic);

			// 得到名字
			mHolder.title = (TextView) convertView.findViewById(R.id.title);
			// 进度
			mHolder.score = (SeekBar) convertView.findViewById(R.id.score);
			// 剩余
			mHolder.buySum = (TextView) convertView.findViewById(R.id.buySum);
			// 总需
			mHolder.schemeSumNum = (TextView) convertView.findViewById(R.id.schemeSumNum);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		if (dataList != null && dataList.size() > 0) {
			if (data.pic != null) {
				// Default resource 0 leaves the image unset while loading. icon_goods_def is shown
				// if the load fails.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(mHolder.pic, 0, R.drawable.icon_goods_def);
				mImageLoader.get(data.pic, listener);
			}
			// 得到标题
			mHolder.title.setText("" + data.title);
			// 计算参与比例
			int rate = (int) ((1 - (float) data.leftCount / data.schemeSumNum) * 100);
			mHolder.score.setProgress(rate);
			// 进度条不响应拖动
			mHolder.score.setOnTouchListener( new View.OnTouchListener(){  
		           @Override  
		           public boolean onTouch(View v, MotionEvent event) {  
		              // Returning true consumes every touch, so the SeekBar's own handling never
		              // runs.
		              return true;  
		               }  
		      });  
			MyTextParser leftCountParser = new MyTextParser();
			// The remaining label uses db_color_e and its number uses db_color_g. The total row
			// below uses db_color_e for both parts.
			leftCountParser.append("剩余：", txt_sp_12, db_color_e);
			leftCountParser.append("" + data.leftCount, txt_sp_12, db_color_g);
			leftCountParser.parse(mHolder.buySum);

			MyTextParser schemeSumParser = new MyTextParser();
			schemeSumParser.append("总需：", txt_sp_12, db_color_e);
			schemeSumParser.append("" + data.schemeSumNum, txt_sp_12, db_color_e);
			schemeSumParser.parse(mHolder.schemeSumNum);

			// A new listener is made on each bind, so a recycled row's button acts on the item it
			// currently shows.
			mHolder.buy.setOnClickListener(new ImgOnClickListener(data, mHolder.buy));
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView buy;// 购买
		private TextView title;
		private ImageView pic;// 图片
		private TextView buySum;// 剩余
		private TextView schemeSumNum;// 总需
		private SeekBar score;// 进度条
		private RelativeLayout rl_panel;
	}

	/**
	 * Bound to one goods item. The adapter's context must be an Activity for the cast in the
	 * constructor to succeed.
	 */
	class ImgOnClickListener implements View.OnClickListener {
		private goodsList gooditem = null;
		private ImageView animimg = null;
		private MyApplication mApplication = null;

		ImgOnClickListener(goodsList item, ImageView img) {
			this.gooditem = item;
			this.animimg = img;
			mApplication = (MyApplication) ((Activity) TypeAreaAdapter.this.context).getApplication();

		}

		@Override
		public void onClick(View v) {
			// 判断清单是否有此商品
			if (gooditem != null && mApplication.mBillList != null) {
				goodsList items = null;
				// Duplicates are matched by goodsId alone. A match shows a toast and returns
				// before anything is added.
				for (int i = 0; i < mApplication.mBillList.size(); i++) {
					items = mApplication.mBillList.get(i);
					if (items != null && items.goodsId == gooditem.goodsId) {
						Toast.makeText(v.getContext(), "此商品已添加！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The price, cast to int, becomes the item's starting myCaluclateVal. The same
				// object is then put at the front of the shared list, which is cached, and the
				// activity is told to update its badge.
				gooditem.myCaluclateVal = (int) gooditem.price;
				mApplication.mBillList.add(0, gooditem);
				Toast.makeText(v.getContext(), "加入清单成功！", Toast.LENGTH_SHORT).show();
				mApplication.cacheBillListCache();
				mCallBack.OnClick();
			}
		}

	}
	/**
	 * The activity implements this, and it is called once after each successful add.
	 */
	public interface ICallBack {
		void OnClick();
	}
}
