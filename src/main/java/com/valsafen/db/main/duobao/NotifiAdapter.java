/*
 * ListView adapter for notice rows. setDataList swaps in the list to show and refreshes the view.
 * getView inflates notifi_item once per row view and keeps its title and time views in a
 * ViewHolder stored as the view's tag, then fills them from the notice at that position.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.advertList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;

import java.util.ArrayList;

/**
 * Rows of NotifiFragment's notice list: the notice's title and when it was published. The list
 * passed in is kept by reference. Notices have no picture, so the image loader goes unused.
 */
public class NotifiAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<advertList> dataList;

    public NotifiAdapter(Context context, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<advertList>();
    }

    /**
     * A null argument is ignored, so the rows already shown stay and no refresh is triggered.
     */
    public void setDataList(ArrayList<advertList> dataL) {
        if (dataL != null) {
            dataList = dataL;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of throwing, so callers can test the result.
        return position >= dataList.size() ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row inflates the layout and finds its views. A recycled row takes its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.notifi_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        advertList data = dataList.get(position);
        viewHolder.title.setText(data.title);
        // createTime is shown exactly as the model holds it, with no formatting.
        viewHolder.time.setText(data.createTime);
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView time;
    }
}
