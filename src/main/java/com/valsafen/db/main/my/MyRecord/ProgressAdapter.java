/*
 * Binds purchase-record items to record_item rows, choosing which views each row shows from the
 * item's status code (0 to 4). For status 2 it starts a CountdownView toward the open time; when
 * it ends, or is already over at bind time, onEnd stops it and passes it to the iCountDownEvent
 * listener. Clicking the "see" text passes the row's item to the OnSeeLuckyNumClick listener. The
 * list is kept by reference from setDataList, so the owner changes it and calls
 * notifyDataSetChanged.
 */
package com.valsafen.db.main.my.MyRecord;

import Model.duobao.userBuyItem;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;
import com.valsafen.db.commo.iCountDownEvent;
import com.valsafen.db.main.duobao.RecordAdapter;

import java.util.ArrayList;

import tool.Tools;

import widget.Countdown.CountdownView;
import widget.MyBingoView;
import widget.MyTextParser;

public class ProgressAdapter extends BaseAdapter implements CountdownView.OnCountdownEndListener {
	private ArrayList<userBuyItem> dataList;
	private LayoutInflater mInflater;
	private Context context;
	RequestQueue mQueue;
	ImageLoader mImageLoader;
	private iCountDownEvent mCountDownEvent;
	private RecordAdapter.OnSeeLuckyNumClick mLuckyClick;

    private int bgs = 0;
    private int bgd = 0;
    private int bgp = 0;
    private int bgNop;


    /**
     * Text sizes and colors read once in the constructor and reused for every row.
     */
    private int txt_sp_12;
    private int txt_sp_10;
    private int kColor_99;
    private int db_color_k;
    private int db_color_e;
    private int db_color_g;

    public ProgressAdapter(Context context,ImageLoader imageLoader, RecordAdapter.OnSeeLuckyNumClick onlucky, iCountDownEvent countDownEvent) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		dataList = new ArrayList<>();
		mImageLoader = imageLoader;
		mLuckyClick = onlucky;
		mCountDownEvent = countDownEvent;

        Resources res = context.getResources();
        txt_sp_12 = res.getDimensionPixelSize(R.dimen.txt_sp_12);
        db_color_e = res.getColor(R.color.db_color_e);
        txt_sp_10 = res.getDimensionPixelSize(R.dimen.txt_sp_10);
        kColor_99 = res.getColor(R.color.kColor_99);
        db_color_k = res.getColor(R.color.db_color_k);
        db_color_g = res.getColor(R.color.db_color_g);
    }
	
	/**
	 * A null list is ignored, keeping the current one; otherwise the given list is used by
	 * reference, not copied.
	 */
	public void setDataList(ArrayList<userBuyItem> dataL) {
        if (dataL != null){
            dataList = dataL;
		    notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// 0 for a null or empty list, else the list size.
		return (dataList != null && dataList.size() > 0) ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (dataList == null & position >= dataList.size()) ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A new row is inflated only when there is no recycled view; its child views are cached in
		// a ViewHolder stored as the tag.
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.record_item, null);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
			viewHolder.title = (TextView)convertView.findViewById(R.id.title);
			viewHolder.schemeSumNum = (TextView) convertView.findViewById(R.id.schemeSumNum);
			viewHolder.buySum = (TextView)convertView.findViewById(R.id.buySum);
			viewHolder.open = (TextView)convertView.findViewById(R.id.open);
			viewHolder.see = (TextView)convertView.findViewById(R.id.see);
			viewHolder.time = (CountdownView)convertView.findViewById(R.id.time);
            viewHolder.bingoview = (MyBingoView)convertView.findViewById(R.id.bingoview);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if (dataList != null && dataList.size() > 0) {
			userBuyItem data = dataList.get(position);

			if(data.pic != null) {
				// A default image id of 0 shows nothing while loading; icon_goods_def is shown if
				// the load fails.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.pic,
						0, R.drawable.icon_goods_def);
				mImageLoader.get(data.pic, listener);
			}

			viewHolder.title.setText(data.title);
            MyTextParser textParser = new MyTextParser();
            textParser.append("总需人次: " + data.schemeSumNum, txt_sp_12, db_color_e);
            // Places left. Example: schemeSumNum 100 and buySum 60 give 40, shown after the
            // remaining label in db_color_g; 0 or less shows only a space.
            int lost = data.schemeSumNum - data.buySum;
            if(lost > 0) {
                textParser.append("        剩余:", txt_sp_12, db_color_e);
                textParser.append(lost + " ", txt_sp_12, db_color_g);
            } else {
                textParser.append(" ", txt_sp_12, db_color_e);
            }

            textParser.parse(viewHolder.schemeSumNum);

            MyTextParser textParser2 = new MyTextParser();
            textParser2.append("本次参与:" + data.userJoinSum + "人次", txt_sp_12, db_color_e);

            textParser2.parse(viewHolder.buySum);

			// Every branch sets the visibility of bingoview, time and see, because recycled rows
			// keep the state of their previous item; "open" is shown here and hidden only for a win.
			viewHolder.open.setVisibility(View.VISIBLE);
			if(data.status == 0) {
                viewHolder.bingoview.setVisibility(View.GONE);
				viewHolder.see.setVisibility(View.VISIBLE);
				viewHolder.open.setText("揭晓倒计时:"+data.statusDesc);
                viewHolder.time.setVisibility(View.GONE);
		    } else if(data.status == 1) {
                viewHolder.bingoview.setVisibility(View.GONE);
				viewHolder.see.setVisibility(View.GONE);
				viewHolder.open.setText("揭晓倒计时:"+data.statusDesc);
                viewHolder.time.setVisibility(View.GONE);

			} else if(data.status == 2) {
                viewHolder.bingoview.setVisibility(View.GONE);
				viewHolder.see.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.VISIBLE);
				viewHolder.open.setVisibility(View.VISIBLE);
				viewHolder.open.setText("揭晓倒计时:");
                // 1000 is added to the value from Tools.formateUnixDateSlack for openTime and
                // systemTime; a result above 0 starts the countdown, anything else takes the
                // branch that treats it as ended.
                long times = Tools.formateUnixDateSlack(data.openTime,data.systemTime)+1000;
				if(times > 0L) {
					// The item is attached to the countdown view so getObj() returns it when the
					// end is reported to OverFragment.
					viewHolder.time.setOnCountdownEndListener(this, data);
					viewHolder.time.start(times);
				} else {
					// countdown already over: report the end right away
					viewHolder.time.setOnCountdownEndListener(this, data);
					// The owner then requests the draw result, and the row reads as being computed
					// until a reply changes the item's status.
					onEnd(viewHolder.time);
					viewHolder.open.setText("准备揭晓:正在计算，请稍候");
					viewHolder.time.setVisibility(View.GONE);
				}
			} else if(data.status == 3) {
                viewHolder.bingoview.setVisibility(View.GONE);
				viewHolder.see.setVisibility(View.GONE);
				viewHolder.open.setText("揭晓倒计时:" + data.statusDesc);
                viewHolder.time.setVisibility(View.GONE);
            } else if(data.status == 4) {
                // For an ended draw, a win shows the winner panel instead of the open text;
                // otherwise the open time is shown.
                if(data.isWin == 1) {
                    viewHolder.bingoview.setVisibility(View.VISIBLE);
                    viewHolder.open.setVisibility(View.GONE);
                    viewHolder.time.setVisibility(View.GONE);
                    viewHolder.bingoview.setContent("" + data.winUserName, "" + data.winUserJoins, "" + data.winUserCode, "" + data.openTime);
                } else {
                    viewHolder.bingoview.setVisibility(View.GONE);
                    viewHolder.open.setText("揭晓时间:" + data.openTime);
                    viewHolder.time.setVisibility(View.GONE);
                }
                viewHolder.see.setVisibility(View.VISIBLE);
            }
		
			// A new listener on each bind ties the click to the item now in this row, not the one
			// a recycled view showed before.
			viewHolder.see.setOnClickListener(new OnOpenClickEvent(data));
		}

		return convertView;
	}

	/**
	 * Holds one row's item and hands it to the lucky-number listener when the "see" text is
	 * clicked.
	 */
	class OnOpenClickEvent implements View.OnClickListener {

		userBuyItem mData;
		
		public OnOpenClickEvent(userBuyItem data){
			mData = data;
		}

		@Override
		public void onClick(View v) {
			if(mLuckyClick != null){
	    	    mLuckyClick.Click(mData);
	      	}
		}
	}
	
	/**
	 * With no countdown listener set, the view is left running and nothing is reported.
	 */
	@Override
	public void onEnd(CountdownView cv) {
		if(mCountDownEvent != null) {
			cv.stop();
			mCountDownEvent.OnTimeEnd(cv,cv.getObj());
		}
	}
	
	/**
	 * Cached child views of one record_item row, kept as the row's tag.
	 */
	private class ViewHolder {
		private MyBingoView bingoview;
		private ImageView pic;
		private TextView title;
		private TextView schemeSumNum;
		private TextView buySum;
		private TextView open;
		private TextView see;
		private CountdownView time;
	}
}
