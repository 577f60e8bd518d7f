/*
 * Lists goodsRecordList records as rows and renders each one by its status code. Status 1 is about
 * to be announced, 2 counts down to its announcement, 3 shows a status text and 4 names the
 * winner. For status 2 a CountdownView runs toward openTime, and its end is passed to the
 * iCountDownEvent given to the constructor. If a record has already expired at bind time, it is
 * reported at once, and endedItems keeps that to the first bind of each record. setDataList swaps
 * in a new list and redraws.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.goodsRecordList;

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
import widget.MyTextParser;

public class BingoAdapter extends BaseAdapter implements  CountdownView.OnCountdownEndListener{
    private Context context;
    private ArrayList<goodsRecordList> dataList;
    private LayoutInflater mInflater;
    private int bgs=0,bgd=0,bgp=0,bgNop;
    RequestQueue mQueue;
    ImageLoader mImageLoader;
    private iCountDownEvent mCountDownEvent ;
    private int txt_sp_12;
    private int db_color_e,txt_sp_10;
    private int kColor_99;
    private int db_color_k;
    private int db_color_d;
    /**
     * Records already reported as expired while binding; membership follows goodsRecordList's
     * equals and hashCode.
     */
    private HashSet<goodsRecordList> endedItems=new HashSet<>();
    public BingoAdapter(Context context, ImageLoader imageLoader,iCountDownEvent countDownEvent) {
        this.context = context;
        mInflater= LayoutInflater.from(context);
        dataList=new ArrayList<>();
        mImageLoader=imageLoader;
        mCountDownEvent=countDownEvent;
        txt_sp_12=context.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
        db_color_e=context.getResources().getColor(R.color.db_color_e);
        txt_sp_10= context.getResources().getDimensionPixelSize(R.dimen.txt_sp_10);
        kColor_99=context.getResources().getColor(R.color.kColor_99);
        db_color_k=context.getResources().getColor(R.color.db_color_k);
        db_color_d=context.getResources().getColor(R.color.db_color_d);
    }
    /**
     * A null argument is ignored and the previous rows stay. Otherwise the adapter keeps the
     * caller's list itself rather than a copy.
     */
    public void setDataList(ArrayList<goodsRecordList>dataL){
        if(dataL!=null){
            this.dataList=dataL;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, otherwise its size.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or beyond the end give null instead of throwing.
        return position>=dataList.size()?null:dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets its child views looked up once and stored as its tag; a recycled row
        // reuses them.
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.bingo_item,null);
            viewHolder.pic= (ImageView) convertView.findViewById(R.id.pic);
            viewHolder.title= (TextView) convertView.findViewById(R.id.title);
            viewHolder.schemeSumNum= (TextView) convertView.findViewById(R.id.schemeSumNum);
            viewHolder.open= (TextView) convertView.findViewById(R.id.open);
            viewHolder.time= (CountdownView) convertView.findViewById(R.id.time);
            viewHolder.buySum= (TextView) convertView.findViewById(R.id.buySum);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        if(dataList!=null&&dataList.size()>0){
            goodsRecordList data=dataList.get(position);
            if(data.pic!=null){
                // Resource 0 shows no image while loading; icon_goods_def appears if the load
                // fails.
                ImageLoader.ImageListener listener=ImageLoader.getImageListener(viewHolder.pic,0,R.drawable.icon_goods_def);
                mImageLoader.get(data.pic,listener);
            }
            viewHolder.title.setText(data.title);
            // Builds the styled line for schemeSumNum in each status branch. It is applied after
            // the branches, so an unknown status leaves that line empty.
            MyTextParser textParser=new MyTextParser();
            // A recycled row's countdown stops here; only the status-2 branch starts one again.
            viewHolder.time.stop();
            if(data.status==1){
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.open.setText("准备揭晓:"+data.statusDesc);
                viewHolder.buySum.setVisibility(View.VISIBLE);
                viewHolder.buySum.setText("本次参与:"+data.winUserJoins+"人次");
                textParser.append("总需人次:"+data.schemeSumNum, txt_sp_12, db_color_e);
                // Remaining count: 100 needed with 80 bought gives 20. At zero or below, only a
                // space is appended.
                int lost=data.schemeSumNum-data.buySum;
                if(lost>0){
                    textParser.append("        剩余:", txt_sp_12, db_color_e);
                    textParser.append(""+ lost, txt_sp_12, db_color_e);
                }else {
                    textParser.append(" ", txt_sp_12, db_color_e);
                }
                textParser.append("        本次参与:"+data.winUserJoins+"人次", txt_sp_12, kColor_99);
            }else if(data.status==2){
                viewHolder.open.setText("揭晓倒计时:");
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.buySum.setVisibility(View.GONE);
                textParser.append("总需人次:"+data.schemeSumNum, txt_sp_12, db_color_e);
                // Adds 1000 to the difference Tools computes between openTime and systemTime; any
                // result above zero starts the timer.
                long times= Tools.formateUnixDateSlack(data.openTime,data.systemTime)+1000;
                if(times>0){
                    // Attaches the record to the view so that onEnd can hand it on through getObj.
                    viewHolder.time.setOnCountdownEndListener(this,data);
                    viewHolder.time.start(times);
                }else {
                    viewHolder.time.setOnCountdownEndListener(this,data);
                    // Calling onEnd directly reports an already expired item right away, with the
                    // record attached just above, on the item's first bind only.
                    if(endedItems.add(data)){
                        onEnd(viewHolder.time);
                    }
                    viewHolder.open.setText("准备揭晓:正在计算，请稍候");
                    viewHolder.time.setVisibility(View.GONE);
                }
            }else if(data.status==3){
                // Status 3 shows a label followed by statusDesc in db_color_d, and hides both the
                // timer and the participant line.
                MyTextParser textParser2=new MyTextParser();
                textParser2.append("揭晓倒计时:", txt_sp_12, db_color_e);
                textParser2.append(""+ data.statusDesc, txt_sp_12, db_color_d);
                textParser2.parse(viewHolder.open);

                viewHolder.buySum.setVisibility(View.GONE);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.buySum.setText("本次参与:"+data.winUserJoins+"人次");
                textParser.append("总需人次:"+data.schemeSumNum, txt_sp_12, db_color_e);
            }else if(data.status==4){
                // Status 4 shows the announcement time and the winner's name in db_color_k.
                viewHolder.open.setText("揭晓时间:"+data.openTime);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.buySum.setVisibility(View.VISIBLE);
                viewHolder.buySum.setText("本次参与:"+data.winUserJoins+"人次");
                textParser.append("获奖者:", txt_sp_12, db_color_e);
                textParser.append(""+ data.winUserName, txt_sp_12, db_color_k);
                textParser.append("        总需人次:"+data.schemeSumNum, txt_sp_12, kColor_99);
            }
            textParser.parse(viewHolder.schemeSumNum);
        }
        return convertView;
    }

    @Override
    public void onEnd(CountdownView cv) {
        if(mCountDownEvent!=null){
            cv.stop();
            mCountDownEvent.OnTimeEnd(cv,cv.getObj());
        }
    }

    /**
     * Child views of one row, cached as the row's tag so that binding avoids repeated lookups.
     */
    private class ViewHolder{
        private ImageView pic;
        private TextView title;
        private TextView schemeSumNum;
        private CountdownView time;
        private TextView open,buySum;
    }
}
