/*
 * Lists delivery addresses, each row showing the name, the province, city and street, and an edit
 * icon. Tapping the icon opens MyNewAddressActivity in edit mode, passing the title, type 1 and
 * the row's addrLists, the extras that activity reads.
 */
package com.valsafen.db.main.my;

import Model.my.addrLists;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;

import java.util.List;

import tool.Tools;

public class addrListAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since editOnList casts it to one to start the edit screen.
	 */
	private Context mContext = null;
	RequestQueue mQueue;
	ImageLoader mImageLoader;
    private List<addrLists> dataList;

	public addrListAdapter(Context ctx, ImageLoader imageLoader) {
		mContext = ctx;
		mImageLoader = imageLoader;
	}

    /**
     * A null list is ignored and the previous list kept; otherwise the list is stored as given and
     * the view refreshed.
     */
    public void setDataList(List<addrLists> dataL) {
		if (dataL != null) {
			dataList = dataL;
	        this.notifyDataSetChanged();
		}
	}

	@Override
    public int getCount()
    {
    	// A list that has not been set yet counts as zero rows.
    	if (this.dataList != null && this.dataList.size() > 0) {
    		return this.dataList.size();
    	}
       return 0;
    }

	@Override
    public Object getItem(int position)
    {
    	if (position >= this.dataList.size()) {
            return null;
    	}
    	return this.dataList.get(position);
    }

	@Override
    public long getItemId(int position)
    {
       return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder item;
        // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag, and a
        // reused row takes its holder back from the tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
            		R.layout.my_address_item, parent, false);
            
            item = new ViewHolder();
            item.edit = (ImageView) convertView.findViewById(R.id.edit);
            item.userName = (TextView) convertView.findViewById(R.id.userName);
            item.addr = (TextView) convertView.findViewById(R.id.addr);
            convertView.setTag(item);
        }
        else {
        	item = (ViewHolder) convertView.getTag();
        }
        	
        if (this.dataList != null && this.dataList.size() > 0) {
        	addrLists data = this.dataList.get(position);
        	item.userName.setText(""+data.userName);
        	// The parts are joined with single spaces, so province P, city C and street S show as
        	// "P C S".
        	item.addr.setText(data.proviceName+" "+data.cityName+" "+data.addr);
        	

        	// A new listener is attached on each bind, so a recycled row opens the item now at its
        	// position.
        	item.edit.setOnClickListener(new editOnList(data));
        }

        return convertView;
    }

    private class ViewHolder
    {
    	ImageView edit;
    	TextView userName;
    	TextView addr;
    }
    
	class editOnList implements View.OnClickListener {
		public addrLists addritem = null;

		public editOnList(addrLists data) {
			addritem = data;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("title","修改地址");
			bundle.putInt("type",1);
			bundle.putSerializable("addritem", addritem);
			Tools.refreshTo((Activity) mContext, MyNewAddressActivity.class, bundle);		
		}
	}
    
    /**
     * Callback for a click on an item's right-hand action.
     */
    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }
}
