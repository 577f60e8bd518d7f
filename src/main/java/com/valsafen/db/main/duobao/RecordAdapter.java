/*
 * Binds a list of userBuyItem purchase records to rows built from record_item, reusing each row's
 * views through a ViewHolder kept in its tag. Each bind fills the image, the title and two styled
 * count lines. The item's status then chooses which of the status text, countdown, winner view and
 * "see" button are shown. Rows with status 2 run a CountdownView; when it ends, or when the open
 * time has already passed, onEnd passes the view and its item to the iCountDownEvent. Taps on the
 * "see" button pass the row's item to the OnSeeLuckyNumClick callback.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.userBuyItem;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashSet;

import tool.Tools;

import widget.Countdown.CountdownView;
import widget.MyBingoView;
import widget.MyTextParser;

public class RecordAdapter extends BaseAdapter implements CountdownView.OnCountdownEndListener {
    private ArrayList<userBuyItem> dataList;
    private Context context;
    private LayoutInflater mInflater;
    RequestQueue mQueue;
    ImageLoader mImageLoader;
    private int bgs = 0;
    private int bgd = 0, bgNop, bgp = 0;
    private OnSeeLuckyNumClick mLuckyClick;
    private iCountDownEvent mCountDownEvent;
    private int txt_sp_12, db_color_e;
    private int txt_sp_10, kColor_99, db_color_k, db_color_g;
    /**
     * Items whose overdue end was already reported, matched by userBuyItem's equals and hashCode;
     * it lives as long as the adapter, so replacing the list does not empty it.
     */
    private HashSet<userBuyItem> endedItems = new HashSet<>();

    public RecordAdapter(Context context, ImageLoader imageLoader, OnSeeLuckyNumClick onlucky, iCountDownEvent countDownEvent) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<>();
        mImageLoader = imageLoader;
        mLuckyClick = onlucky;
        mCountDownEvent = countDownEvent;

        // Sizes and colours are looked up once here, so each bind can style text without reading
        // resources.
        txt_sp_12 = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
        db_color_e = context.getResources().getColor(R.color.db_color_e);
        txt_sp_10 = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_10);
        kColor_99 = context.getResources().getColor(R.color.kColor_99);
        db_color_k = context.getResources().getColor(R.color.db_color_k);
        db_color_g = context.getResources().getColor(R.color.db_color_g);
    }

    public void setDataList(ArrayList<userBuyItem> dataL) {
        // A null list is ignored and the old rows stay; otherwise the caller's list object itself
        // is kept, so changes the caller makes to it appear after the next notify.
        if (dataL == null) return;
        this.dataList = dataL;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (dataList == null || dataList.size() <= 0) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position >= dataList.size() ? null : dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; recycled rows get them back from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.record_item, null);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.schemeSumNum = (TextView) convertView.findViewById(R.id.schemeSumNum);
            viewHolder.buySum = (TextView) convertView.findViewById(R.id.buySum);
            viewHolder.open = (TextView) convertView.findViewById(R.id.open);
            viewHolder.see = (TextView) convertView.findViewById(R.id.see);
            viewHolder.time = (CountdownView) convertView.findViewById(R.id.time);
            viewHolder.bingoview = (MyBingoView) convertView.findViewById(R.id.bingoview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (dataList != null && dataList.size() > 0) {
            userBuyItem data = dataList.get(position);
            if (data.pic != null) {
                // With 0 as the default, Volley sets no image while loading; a failed load shows
                // icon_goods_def.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.pic,
                        0, R.drawable.icon_goods_def);
                mImageLoader.get(data.pic, listener);
            }
            viewHolder.title.setText(data.title);

            //总需人次
            MyTextParser util = new MyTextParser();
            util.append("总需人次: " + data.schemeSumNum, txt_sp_12, db_color_e);
            //剩余人次
            int  lost = data.schemeSumNum - data.buySum;
            if (lost > 0) {
                util.append("        剩余:", txt_sp_12, db_color_e);
                util.append(lost + " ", txt_sp_12, db_color_g);
            }else{
                util.append(" ", txt_sp_12, db_color_e);
            }
            util.parse(viewHolder.schemeSumNum);
            // A new parser for the second line, so the first line's pieces aren't repeated in it.
            util = new MyTextParser();
            //本次参与
            util.append("本次参与:" + data.userJoinSum + "人次", txt_sp_12, db_color_e);
            util.parse(viewHolder.buySum);
            // A recycled row's countdown stops here; only the status-2 branch starts one again.
            viewHolder.time.stop();
            if (data.status == 0) {
                viewHolder.bingoview.setVisibility(View.GONE);
                viewHolder.see.setVisibility(View.VISIBLE);
                viewHolder.open.setVisibility(View.VISIBLE);
                viewHolder.open.setText("揭晓倒计时:" + data.statusDesc);
                viewHolder.time.setVisibility(View.GONE);
            } else if (data.status == 1) {
                viewHolder.bingoview.setVisibility(View.GONE);
                viewHolder.see.setVisibility(View.GONE);
                viewHolder.open.setVisibility(View.GONE);
                viewHolder.open.setText("揭晓倒计时:" + data.statusDesc);
                viewHolder.time.setVisibility(View.GONE);
            } else if (data.status == 2) {//正在揭晓
                viewHolder.bingoview.setVisibility(View.GONE);
                viewHolder.see.setVisibility(View.VISIBLE);
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.open.setVisibility(View.VISIBLE);
                viewHolder.open.setText("揭晓倒计时:");
                // Example: if the helper returns -500, dt is 500 and the countdown still runs; at
                // -1000 or below dt is not positive and the else branch runs.
                long dt = Tools.formateUnixDateSlack(data.openTime, data.systemTime) + 1000;
                if (dt > 0) {
                    // This adapter and the row's item are registered with the countdown, so onEnd
                    // can report that item.
                    viewHolder.time.setOnCountdownEndListener(this, data);
                    viewHolder.time.start(dt);
                } else {
                    viewHolder.time.setOnCountdownEndListener(this, data);
                    // An open time already passed fires the end event at once, on the item's first
                    // bind only.
                    if (endedItems.add(data)) {
                        onEnd(viewHolder.time);
                    }
                    // The waiting message and the hidden countdown are applied on every bind, not
                    // only the first.
                    viewHolder.open.setText("准备揭晓:正在计算，请稍候");
                    viewHolder.time.setVisibility(View.GONE);
                }
            } else if (data.status == 3) {
                viewHolder.bingoview.setVisibility(View.GONE);
                viewHolder.see.setVisibility(View.GONE);
                viewHolder.open.setVisibility(View.VISIBLE);
                viewHolder.open.setText("揭晓倒计时:" + data.statusDesc);
                viewHolder.time.setVisibility(View.GONE);
            } else if (data.status == 4) {//已揭晓
                // Only a winner sees the winner view, filled with string forms of the winner's
                // name, join count, code and open time; other users see the reveal-time text.
                if (data.isWin == 1) { //是中奖者
                    viewHolder.bingoview.setVisibility(View.VISIBLE);
                    viewHolder.open.setVisibility(View.GONE);
                    viewHolder.time.setVisibility(View.GONE);
                    viewHolder.open.setText("揭晓倒计时:");
                    viewHolder.bingoview.setContent(""+data.winUserName, ""+data.winUserJoins, ""+data.winUserCode, ""+data.openTime);
                } else {
                    viewHolder.bingoview.setVisibility(View.GONE);
                    viewHolder.open.setVisibility(View.VISIBLE);
                    viewHolder.open.setText("揭晓时间:" + data.statusDesc);
                    viewHolder.time.setVisibility(View.GONE);
                }
                viewHolder.see.setVisibility(View.VISIBLE);
            }
            // A new listener on each bind, so a recycled button reports the item now in this row
            // rather than the one it showed before.
            viewHolder.see.setOnClickListener(new OnOpenClickEvent(data));
        }
        return convertView;
    }

    class OnOpenClickEvent implements View.OnClickListener {
        userBuyItem mData;

        public OnOpenClickEvent(userBuyItem data) {
            this.mData = data;
        }

        @Override
        public void onClick(View v) {
            // With no callback set, taps are ignored.
            if (null != mLuckyClick) {
                mLuckyClick.Click(mData);
            }
        }
    }

    public interface OnSeeLuckyNumClick {
        void Click(Object obj);
    }

    private class ViewHolder {
        private ImageView pic;
        private TextView title;
        private TextView schemeSumNum;
        private TextView buySum;
        private TextView open;
        private TextView see;
        private CountdownView time;
        private MyBingoView bingoview;
    }

    @Override
    public void onEnd(CountdownView cv) {
        if (mCountDownEvent != null) {
            cv.stop();
            mCountDownEvent.OnTimeEnd(cv, cv.getObj());
        }
    }

}
