/*
 * Binds a list of stored goods to list rows, showing each row either as active goods, with a
 * quantity calculator and a select box, or as inactive goods with only a delete button. The
 * adapter keeps a reference to the caller's list rather than its own copy, and writes user input
 * straight into its elements: the select box flips isChoose, and the calculator or a select click
 * stores myCaluclateVal. After each such write the whole list is handed to the registered refresh
 * listener so totals can be recomputed. Delete clicks go to the IOnItemRightClickListener given to
 * the constructor, carrying the row position.
 */
package com.valsafen.db.main.lists;

import Model.duobao.storeLists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;
import com.valsafen.db.main.adapter.SwipeAdapter;

import java.util.List;

import widget.MyCalculate;
import widget.MyTextParser;

public class collectAdapter extends BaseAdapter implements MyCalculate.OnValueChangeListener{
	
	private Context mContext = null;
	private IOnItemRightClickListener mListener = null;
	private List<storeLists> dataList;
	RequestQueue mQueue;

	/**
	 * Colours and text size are read once in the constructor so getView does not query resources
	 * for every row.
	 */
	private int db_color_e;
	private int db_color_d;
	private  int txt_sp_12;
	ImageLoader mImageLoader;
	/**
	 * Receives the full list after any quantity or selection change; while null, changes are only
	 * stored on the items.
	 */
	private SwipeAdapter.OnRefreshListener valueChangeEvent = null;
	
	
	
	public collectAdapter(Context ctx, ImageLoader imageLoader , IOnItemRightClickListener l) {
		mContext = ctx;
		mListener = l;
		mImageLoader=imageLoader;
		db_color_e = ctx.getResources().getColor(R.color.db_color_e);
		db_color_d = ctx.getResources().getColor(R.color.db_color_d);
		txt_sp_12 = ctx.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
	}
	
	//设置数量改变监听器
	public void setOnValueChangeListener(SwipeAdapter.OnRefreshListener event) {
		valueChangeEvent = event;
	}
	
	@Override
	//设置集合的数量改变
	public void OnValueChange(int val, Object obj) {
		// obj is the item passed to MyCalculate.setOnValueChangeListener in getView, so the cast
		// matches that call; a null item is ignored and no refresh is sent.
		storeLists goods = (storeLists) obj;
		if (goods != null) {
			goods.myCaluclateVal = val;
			if(valueChangeEvent != null){
				valueChangeEvent.OnValueRefresh(dataList);
			}
		    
		}
		
	}
	
	public void setDataList(List<storeLists> dataL){
		// A null list is ignored, leaving the previous list and the displayed rows as they were.
		if(dataL!=null){
			dataList=dataL;
			notifyDataSetChanged();
		}
	}
	
	public int getCount() {
		if (dataList != null && dataList.size() > 0) {
			return dataList.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		// Positions past the end yield null rather than an exception; this relies on setDataList
		// having run first.
		return position >= dataList.size() ? null : dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder item = null;
		// Child views are looked up only when a row is first inflated and then cached in the tag;
		// recycled rows reuse that holder, so both branches below set the visibility of
		// status_del, calculate and ends and the enabled state of choose, since a recycled row may
		// last have been bound by the other branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(		
					R.layout.list_fragment_item, parent, false);

			item = new ViewHolder();
			item.choose = (ImageView) convertView
					.findViewById(R.id.choose);
			item.pic = (ImageView) convertView
					.findViewById(R.id.pic);
			item.title = (TextView) convertView.findViewById(R.id.title);
			item.schemeSumNum = (TextView) convertView
					.findViewById(R.id.schemeSumNum);
			item.desc = (TextView) convertView.findViewById(R.id.desc);
			item.ends = (TextView) convertView.findViewById(R.id.ends);
			item.add_ly = (LinearLayout) convertView
					.findViewById(R.id.add_ly);
			item.calculate=(MyCalculate) convertView.findViewById(R.id.calculate);
			
			item.item_right = convertView.findViewById(R.id.item_right);
			item.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
			item.status_del = (Button)convertView.findViewById(R.id.status_del);
			convertView.setTag(item);

		} else {
			item = (ViewHolder) convertView.getTag();
		}


		if (dataList != null && dataList.size() > 0) {
			storeLists data =dataList.get(position);
			item.choose.setImageResource(data.isChoose ? R.drawable.icon_list_c2 : R.drawable.icon_list_c1);
			if(data.goodInfo.status== 1){//上架
				item.status_del.setVisibility(View.GONE);
				item.calculate.setVisibility(View.VISIBLE);
				item.desc.setText("我要参与");
				// The row's own item is registered so OnValueChange can write the new value back
				// into it; the price is passed along as well.
				item.calculate.setOnValueChangeListener(this, dataList.get(position),data.goodInfo.price);//设置计算器添加减少的监听器
				item.calculate.setMax(data.issueInfo.leftCount);//以剩余人次作为加减法器的上限
				// The calculator starts at the stored value only when it exceeds the price,
				// otherwise at the price; for example, price 1 with stored 0 shows 1, and stored 5
				// shows 5.
				if (data.myCaluclateVal > data.goodInfo.price) item.calculate.setNum(data.myCaluclateVal);
				else item.calculate.setNum(data.goodInfo.price);
			    if(data.goodInfo.pic!= null){//如果有图片的话就用网络加载
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(item.pic,
							    0, R.drawable.icon_goods_def);
							mImageLoader.get(data.goodInfo.pic, listener);//图片来自于网络
				}
				item.title.setText(""+data.goodInfo.title);
				MyTextParser textParser = new MyTextParser();
				textParser.append("总需人次: "+data.goodInfo.schemeSumNum+"     剩余人次: ", txt_sp_12, db_color_e);
				textParser.append(""+data.issueInfo.leftCount, txt_sp_12, db_color_d);
				textParser.parse(item.schemeSumNum);
				
				item.ends.setVisibility(View.VISIBLE);
				// Clears a delete listener that a recycled row may still carry from an inactive
				// item.
				item.status_del.setOnClickListener(null);
				item.choose.setEnabled(true);//设置选择框可点击
				// A new listener is bound on every bind so a recycled select box toggles this
				// row's item and reads this row's calculator, not the previous ones.
				item.choose.setOnClickListener(new isChooselistener(data,item.choose,item.calculate));
				}else{//如果不是上架商品
					item.status_del.setVisibility(View.VISIBLE);	//显示删除
				    item.calculate.setVisibility(View.GONE);       //隐藏加减法器
				    item.title.setText(""+data.goodInfo.title);
					MyTextParser textParser = new MyTextParser();
					textParser.append("总需人次: "+data.goodInfo.schemeSumNum, txt_sp_12, db_color_e);
					textParser.parse(item.schemeSumNum);
				    item.ends.setVisibility(View.GONE);
				    item.desc.setText("该商品已下架：请删除");
				    // The position is captured now and reported on click to the listener from the
				    // constructor.
				    item.status_del.setOnClickListener(new OnDelClickListener(position));//设置删除按钮的监听器
				    item.choose.setEnabled(false);
					
				}
			
			
		}
		return convertView;
	}

	/**
	 * Forwards a delete click with its bound position; when the constructor got no listener, the
	 * click does nothing.
	 */
	class OnDelClickListener implements View.OnClickListener {

		int pos = 0;

		public OnDelClickListener(int pos) {
			this.pos = pos;
		}

		public void onClick(View v) {
			if (mListener != null) {
				mListener.onRightClick(v, pos);
			}
		}

	}
	
	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

	private class ViewHolder {
		ImageView choose;
		ImageView pic;
		TextView title;
		TextView schemeSumNum;
		TextView desc;
		TextView ends;
		LinearLayout add_ly;
		MyCalculate calculate;
		Button status_del;//删除
		View item_left; // 菜单
		TextView item_left_txt;
		View item_right; // 菜单
		TextView item_right_txt;
	}
   //选择框切换选择状态
	class isChooselistener implements View.OnClickListener 
	{
		private storeLists mstore=null;//每一个item项
		private ImageView mchooseimg=null;//选择项
		private MyCalculate mmycal=null;//计算器的值
		public isChooselistener(storeLists store,ImageView chooseimg,MyCalculate mycal)
		{
			mstore=store;
			mchooseimg=chooseimg;
			mmycal=mycal;
		}
		/**
		 * Flips the selection and its icon, then copies the calculator's current number into the
		 * item so totals match what the row shows even if no value change fired. The refresh
		 * listener is notified even when the item is null.
		 */
		@Override
		public void onClick(View v) {
            //根据当前记录的isChose来判断选择项的状态，如果为true就用选择的图片，否则相反
			if (mstore != null)
			{
				if (mstore.isChoose) 
				{
					mstore.isChoose = false;
					mchooseimg.setImageResource(R.drawable.icon_list_c1);
				}
				else 
				{
					mstore.isChoose = true;
					mchooseimg.setImageResource(R.drawable.icon_list_c2);
				}
				mstore.myCaluclateVal = mmycal.getNum();
			}
			if(valueChangeEvent != null){
				valueChangeEvent.OnValueRefresh(dataList);//点击触发事件
			}
			
		}
	}

	
	
	
}
