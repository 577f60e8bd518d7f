/*
 * Feeds a list view with saved-item records. setDataList swaps in a new list and redraws, getCount
 * and getItem read that list, and getView fills a recycled row with the item's picture, title,
 * total line and save time. Each row's child views are cached in a ViewHolder kept as the row's
 * tag, so findViewById runs only when a row is first inflated. Text size and colours are read from
 * resources once in the constructor instead of on every bind.
 */
package com.valsafen.db.main.duobao.deit;

import Model.duobao.storeLists;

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

import widget.MyTextParser;

//收藏记录列表
public class AtCollectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
    private ArrayList<storeLists> dataList;

    private RecordAdapter.OnSeeLuckyNumClick mLuckyClick;
    RequestQueue mQueue;
    ImageLoader mImageLoader;

    private int selectedBackground = 0;
    private int defaultBackground = 0;
    private int pressedBackground = 0;
    private int bgNop;

    /**
     * Resolved once in the constructor; getView styles the total line with txt_sp_12 and
     * db_color_e.
     */
    private int txt_sp_12;
    private int db_color_e;
    private int txt_sp_10;
    private int kColor_99;
    private int db_color_k;
    private int db_color_g;
    
    public AtCollectAdapter(Context context,ImageLoader mImageLoader) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<storeLists>();

        this.mImageLoader = mImageLoader;

        txt_sp_12 =context.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
        db_color_e = context.getResources().getColor(R.color.db_color_e);
        txt_sp_10  = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_10);
        kColor_99  = context.getResources().getColor(R.color.kColor_99);
        db_color_k = context.getResources().getColor(R.color.db_color_k);
        db_color_g = context.getResources().getColor(R.color.db_color_g);
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the adapter keeps a
     * reference to the caller's list, so later edits to it only show after another
     * notifyDataSetChanged.
     */
    public void setDataList(ArrayList<storeLists> dataL) {

        if (dataL != null) {
            this.dataList = dataL;
            this.notifyDataSetChanged();
        }
    }  
    
    /**
     * Returns 0 for a null or empty list, otherwise its size; three records give three rows.
     */
    public int getCount() {

    int size = 0;
    
    if(dataList != null && dataList.size() > 0) {
               
    size = dataList.size();   
    }        
        return size;
    }
    
    public Object getItem(int position) {
        
        // A position at or past the end returns null instead of throwing.
        return position >= dataList.size() ? null : dataList.get(position);
    }
    
    public long getItemId(int position) {
        
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
       
        ViewHolder viewHolder;
    
        // A row is inflated only when the list view has no recycled one to offer; the holder is
        // attached with setTag so later binds of that view skip the lookups.
        if(convertView == null) {
    
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.at_collect_item, null);

            viewHolder.pic = (ImageView)convertView.findViewById(R.id.pic);

            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.schemeSumNum = (TextView)convertView.findViewById(R.id.schemeSumNum);
            viewHolder.createTime = (TextView)convertView.findViewById(R.id.createTime);

            convertView.setTag(viewHolder);
        } else {
    
            viewHolder = (ViewHolder)convertView.getTag();
        }    
        
       // An empty list leaves the reused row unchanged instead of indexing into it.
       if(dataList != null && dataList.size() > 0) {
               
        storeLists data = dataList.get(position);

        // The image is only requested when goodInfo exists; without it the title and total are
        // left blank.
        if(data.goodInfo != null) {
            // Volley shows no image while loading (0) and icon_goods_def if the request fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.pic,
                    0,R.drawable.icon_goods_def);

            mImageLoader.get(data.goodInfo.pic, listener);
        }

           viewHolder.title.setText(data.goodInfo == null ? "" : data.goodInfo.title);
           // A new parser is built per row; the label plus total is appended with txt_sp_12 and
           // db_color_e and then written into the schemeSumNum view by parse.
           MyTextParser textParser = new MyTextParser();
           textParser.append("总需人次: " + (data.goodInfo == null ? "" : data.goodInfo.schemeSumNum),txt_sp_12,db_color_e);
           textParser.parse(viewHolder.schemeSumNum);

           // String concatenation turns a null createTime into the text "null" rather than
           // failing.
           viewHolder.createTime.setText("收藏时间:" + data.createTime);

       }
             
        return convertView;
    }
    
    /**
     * Holds the four child views of one row so a recycled row can be refilled without searching
     * its layout again.
     */
    private class ViewHolder {

        private ImageView pic;
        private TextView title;
        private TextView schemeSumNum;
        private TextView createTime;
    }
    
}
