/*
 * Binds purchase records to list rows and reuses each row's views through a ViewHolder kept in the
 * row's tag. The rows come from whatever list setDataList last received, so the caller's later
 * edits appear after notifyDataSetChanged. Each row loads the goods image through the given
 * ImageLoader and fills the winner view and two formatted text lines. A tap on the second line
 * passes that row's record to the OnSeeLuckyNumClick callback given at construction.
 */
package com.valsafen.db.main.my.MyWinRecord;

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
import com.valsafen.db.main.duobao.RecordAdapter;

import java.util.ArrayList;

import widget.MyBingoView;
import widget.MyTextParser;

public class MyWinRecordAdapter extends BaseAdapter {
    private ArrayList<userBuyItem> dataList;
    private LayoutInflater mInflater;
    private Context context;
    private int bgs = 0;
    private int bgd = 0;
    private int bgp = 0;
    private int bgNop;
    RequestQueue mQueue;
    ImageLoader mImageLoader;
    private RecordAdapter.OnSeeLuckyNumClick mLuckyClick;
    
    public MyWinRecordAdapter(Context context, ImageLoader imageLoader, RecordAdapter.OnSeeLuckyNumClick onlucky)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Starts with an empty list so the count is 0 before setDataList is called.
        dataList = new ArrayList<userBuyItem>();
        mImageLoader = imageLoader;
        mLuckyClick = onlucky;
    }
    
    /**
     * A null list is ignored and the current one kept. The caller's list is stored as is, and later
     * changes to it show up after the next notify.
     */
    public void setDataList(ArrayList<userBuyItem> dataL)
    {
        if (dataL != null) {
            dataList = dataL;
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount()
    {
        // A null or empty list gives 0 rows.
        if (dataList == null || dataList.size() <= 0) {
            return 0;
        }
        return dataList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // A position at or past the end, e.g. 20 with 20 records, returns null instead of
        // throwing.
        return (position >= dataList.size()) ? null : dataList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The position must be within the list, since get throws otherwise.
        final userBuyItem data = dataList.get(position);
        ViewHolder viewHolder = null;
        
        // A row is inflated only when no recycled view is offered; a recycled one already carries
        // its holder in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_win_record_item, null);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.schemeSumNum = (TextView) convertView.findViewById(R.id.schemeSumNum);
            
            viewHolder.buySum = (TextView) convertView.findViewById(R.id.buySum);
            viewHolder.bingoview = (MyBingoView) convertView.findViewById(R.id.bingoview);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (dataList != null && dataList.size() > 0) {
            if (data.pic != null) {
                // The 0 sets no loading image; icon_goods_def is shown if the load fails.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.pic, 0, R.drawable.icon_goods_def);
                mImageLoader.get(data.pic, listener);
            }
            if (viewHolder.bingoview != null) {
                // Each value is joined with an empty string, so a null field shows as the text
                // null.
                viewHolder.bingoview.setContent(data.winUserName + "", data.winUserJoins + "", data.winUserCode + "", data.openTime + "");
            }
            viewHolder.title.setText(data.title + "");
            MyTextParser textParser = new MyTextParser();
            textParser.append("总需人次: " + data.schemeSumNum,
                    convertView.getResources().getDimensionPixelSize(R.dimen.txt_sp_12),
                    convertView.getResources().getColor(R.color.db_color_e));
            textParser.parse(viewHolder.schemeSumNum);
            
            MyTextParser textParser2 = new MyTextParser();
            textParser2.append("本次参与:" + data.winUserJoins + "人次",
                    convertView.getResources().getDimensionPixelSize(R.dimen.txt_sp_12),
                    convertView.getResources().getColor(R.color.db_color_e));
            // This segment has a different color, but the tap target is the whole buySum line, not
            // just this segment.
            textParser2.append("        查看夺呗号",
                    convertView.getResources().getDimensionPixelSize(R.dimen.txt_sp_12),
                    convertView.getResources().getColor(R.color.db_color_k));
            textParser2.parse(viewHolder.buySum);
            // A new listener on each bind ties the tap to this row's current record, so a recycled
            // row never reports the record it showed before.
            viewHolder.buySum.setOnClickListener(new OnOpenClickEvent(data));
        }
        return convertView;
    }
    
    private class ViewHolder {
        
        private ImageView pic;
        private TextView title;
        private TextView schemeSumNum;
        private TextView buySum;
        private MyBingoView bingoview;
    }
    
    /**
     * Holds one record and hands it to the lucky-number callback on tap; with no callback the tap
     * does nothing.
     */
    class OnOpenClickEvent implements View.OnClickListener {
        
        userBuyItem mData;
        
        public OnOpenClickEvent(userBuyItem data)
        {
            this.mData = data;
        }
        
        @Override
        public void onClick(View v)
        {
            if (mLuckyClick != null) {
                mLuckyClick.Click(mData);
            }
        }
    }
}
