/*
 * Shows win records, one row each, with the winner's picture, the title, the winner name and join
 * count as two-colour text, and the open time. The list starts empty and is replaced through
 * setDataList, which refreshes the list view. Pictures are loaded through the Volley ImageLoader
 * passed to the constructor, with icon_my_defhead shown when a load fails.
 */
package com.valsafen.db.main.adapter;

import Model.win.winRecordList;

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

import java.util.ArrayList;

import widget.MyTextParser;

public class UserWinAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;

    private ArrayList<winRecordList> dataList;

    private int bgs = 0;
    private int bgd = 0;
    private int bgp = 0;
    private int bgNop;
    /**
     * Text sizes are pixel values and colours are resolved once here; getView looks the same
     * colours up again through the row view's resources, which gives the same values.
     */
    private int txt_sp_12;
    private int db_color_e;
    private int txt_sp_10;
    private int kColor_99;
    private int db_color_k;
    private int db_color_g;
    ImageLoader mImageLoader;
    RequestQueue mQueue;

    public UserWinAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Starting with an empty list makes getCount return 0 before the first setDataList call.
        dataList = new ArrayList<winRecordList>();
        mImageLoader = imageLoader;
        txt_sp_12 = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
        db_color_e = context.getResources().getColor(R.color.db_color_e);
        txt_sp_10 = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_10);
        kColor_99 = context.getResources().getColor(R.color.kColor_99);
        db_color_k = context.getResources().getColor(R.color.db_color_k);
        db_color_g = context.getResources().getColor(R.color.db_color_g);
    }

    /**
     * A null argument is ignored, so the current list stays.
     */
    public void setDataList(ArrayList<winRecordList> dataL) {
        if (dataL != null) {
            this.dataList = dataL;
            this.notifyDataSetChanged();
        }
    }

    public int getCount() {
        // A null list and an empty list both report 0 rows.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    public Object getItem(int i) {
        // Positions at or past the end give null instead of throwing; negative positions still
        // reach the list.
        return i >= dataList.size() ? null : dataList.get(i);
    }

    public long getItemId(int i) {
        // The id is the position, so it does not follow an item when the list changes.
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Lookups run only for newly inflated rows; recycled rows take their holder from the view
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();

            // With a null parent, the layout_ attributes on the row's root element are not applied
            // from the XML.
            convertView = mInflater.inflate(R.layout.win_item, null);

            holder.winUserPic = (ImageView) convertView.findViewById(R.id.winUserPic);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.winUserName = (TextView) convertView.findViewById(R.id.winUserName);

            holder.winUserJoins = (TextView) convertView.findViewById(R.id.winUserJoins);
            holder.openTime = (TextView) convertView.findViewById(R.id.openTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (dataList != null && dataList.size() > 0) {
            winRecordList data = dataList.get(position);
            // The picture is requested only when a URL is present; a default of 0 means no
            // placeholder while loading.
            if (data.pic != null) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.winUserPic, 0, R.drawable.icon_my_defhead);
                mImageLoader.get(data.pic, listener);
            }
            // TextView shows a null title as empty text.
            holder.title.setText(data.title);
            MyTextParser textParser = new MyTextParser();
            // The label uses db_color_e and the winner name db_color_k; concatenating with an
            // empty string shows a null name as "null".
            textParser.append("获奖者: ", txt_sp_12, convertView.getResources().getColor(R.color.db_color_e));
            textParser.append("" + data.winUserName, txt_sp_12, convertView.getResources().getColor(R.color.db_color_k));
            textParser.parse(holder.winUserName);

            MyTextParser textParser2 = new MyTextParser();
            // Same pattern for the join count, whose value is drawn in db_color_g.
            textParser2.append("本次参与:", txt_sp_12, convertView.getResources().getColor(R.color.db_color_e));
            textParser2.append("" + data.winUserJoins, txt_sp_12, convertView.getResources().getColor(R.color.db_color_g));
            textParser2.parse(holder.winUserJoins);

            // A null open time is shown as the text "null" after the label.
            holder.openTime.setText("揭晓时间：" + data.openTime);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView winUserPic;
        private TextView title;
        private TextView winUserName;
        private TextView winUserJoins;//本次参与
        private TextView schemeSumNum;
        private TextView openTime;
    }
}
