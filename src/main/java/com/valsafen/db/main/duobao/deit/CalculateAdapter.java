/*
 * Lists calculation rows, each showing a user name and one styled line of time followed by value,
 * with alternate rows striped. setDataList replaces the list and redraws, and getView refills
 * recycled rows through a ViewHolder kept as the row's tag. The class also acts as an item-click
 * listener. When attached to a list backed by a DuoBaoItemAdapter, it opens ProductDeitActivty for
 * the clicked goods item, passing its goodsId and issue.
 */
package com.valsafen.db.main.duobao.deit;

import Model.duobao.buyLists;
import Model.duobao.goodsList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.DuoBaoItemAdapter;

import java.util.ArrayList;

import widget.MyTextParser;

//夺宝详情里面 计算结果
public class CalculateAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater mInflater;
    private ArrayList<buyLists> dataList;
   
    private ImageLoader mImageLoader;

    /**
     * Resolved in the constructor from db_color_j and db_color_b, then applied to alternate rows.
     */
    private int stripeBackground    = 0;
    private int defaultBackground   = 0;

    private RequestQueue mQueue;

    private MyApplication mApplication = null;
    
    public CalculateAdapter(Context context, ImageLoader imageLoader,MyApplication app) {

        this.context    = context;
        mInflater       = LayoutInflater.from(context);
        dataList        = new ArrayList<buyLists>();
        mImageLoader    = imageLoader;
        mApplication    = app;

        stripeBackground = context.getResources().getColor(R.color.db_color_j);
        defaultBackground = context.getResources().getColor(R.color.db_color_b);
    }
    
    /**
     * A null argument is ignored; otherwise the caller's list is held by reference and redrawn.
     */
    public void setDataList(ArrayList<buyLists> dataL) {
    	if (dataL!=null) {
			dataList = dataL;
			notifyDataSetChanged();
		}   	
    }  
    
    /**
     * Returns 0 for a null or empty list, otherwise its size.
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
        
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
       
        ViewHolder viewHolder;
    
        if(convertView == null) {
    
            viewHolder = new ViewHolder();

            // Inflated only when no recycled row is offered; its views are cached in the holder
            // via setTag.
            convertView = mInflater.inflate(R.layout.calculate_item, null);

            
            viewHolder.userName = (TextView)convertView.findViewById(R.id.userName);

            viewHolder.createTime = (TextView)convertView.findViewById(R.id.createTime);
            viewHolder.rl_1 = (RelativeLayout) convertView.findViewById(R.id.rl_1);

            convertView.setTag(viewHolder);
        } else {
    
            viewHolder = (ViewHolder)convertView.getTag();
        }    
        
       if(dataList != null && dataList.size() > 0) {
               
        buyLists data = dataList.get(position);

          viewHolder.userName.setText(data.userName);

          // The time in db_color_e and "  >  value" in db_color_d, both at txt_sp_14, go into one
          // parser and are written into the createTime view. These resources are looked up again
          // on every bind.
          MyTextParser textParser2 = new MyTextParser();
          textParser2.append(data.createTime, convertView.getResources().getDimensionPixelSize(R.dimen.txt_sp_14), convertView.getResources().getColor(R.color.db_color_e));
          textParser2.append("  >  " + data.value, convertView.getResources().getDimensionPixelSize(R.dimen.txt_sp_14), convertView.getResources().getColor(R.color.db_color_d));    
          textParser2.parse(viewHolder.createTime);
           // Odd positions get the stripe colour and even ones the default, so rows 0, 2 and 4 are
           // plain and rows 1 and 3 are striped. Both branches set a colour, so a recycled row
           // never keeps the colour of its last position.
           if (position % 2 == 1) {

               viewHolder.rl_1.setBackgroundColor(stripeBackground);
           } else {

               viewHolder.rl_1.setBackgroundColor(defaultBackground);
           }
       }
             
        return convertView;
    }
    
    /**
     * Caches one row's container and two text views for reuse.
     */
    private class ViewHolder {

        private RelativeLayout rl_1;
        private TextView userName;
        private TextView createTime;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast expects the clicked list to use a DuoBaoItemAdapter, not this adapter; any
        // other adapter type throws ClassCastException.
        DuoBaoItemAdapter adp =  (DuoBaoItemAdapter)parent.getAdapter();
        if (adp != null) {

            goodsList item = (goodsList) adp.getItem(position);
            if (item != null) {

                // The clicked item's goodsId and issue go to the detail screen as extras.
                Intent intent = new Intent(context, ProductDeitActivty.class);

                intent.putExtra("goodsId", item.goodsId);
                intent.putExtra("issue", item.issue);

                intent.putExtra("issue", item.issue);
                context.startActivity(intent);
            }
        }
    }
    
}
