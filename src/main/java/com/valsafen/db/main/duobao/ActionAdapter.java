/*
 * ListView adapter for advert rows. setDataList swaps in the list to show and refreshes the view.
 * getView inflates action_item once per row view and keeps its three child views in a ViewHolder
 * stored as the view's tag. Each time the row is shown, getView fills those views from the advert
 * at that position and asks the shared Volley ImageLoader for the advert's picture.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.advertList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;

import java.util.ArrayList;

/**
 * Rows of ActionFragment's advert list: the advert's picture, title and period. The list passed
 * in is kept by reference.
 */
public class ActionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<advertList> dataList;
    private ImageLoader mImageLoader;

    public ActionAdapter(Context context, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<advertList>();
        mImageLoader = imageLoader;
    }

    /**
     * A null argument is ignored, so the rows already shown stay as they are and no refresh is
     * triggered.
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
        // Only a new row inflates the layout and finds its views. A recycled row takes the holder
        // back from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.action_item, null);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        advertList data = dataList.get(position);
        viewHolder.title.setText(data.title);
        // The period shows only when both ends are set, e.g. start "A" and end "B" give "A - B".
        // Otherwise the text is set to empty, so a recycled row loses the period it showed before.
        viewHolder.time.setText(data.startTime != null && data.endTime != null
                ? data.startTime + " - " + data.endTime : "");
        // The picture is requested only when advertPic is set. A default image of 0 means nothing
        // is shown while loading, and icon_defbig is shown if the load fails.
        if (data.advertPic != null) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.pic, 0,
                    R.drawable.icon_defbig);
            mImageLoader.get(data.advertPic, listener);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView pic;
        private TextView title;
        private TextView time;
    }
}
