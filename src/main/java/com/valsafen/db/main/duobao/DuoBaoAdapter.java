/*
 * Turns a list of categories, each with its goods, into one list row per category; each row shows
 * the category name, a nested grid of that category's goods driven by its own DuoBaoItemAdapter,
 * and a "more" control. setDataList copies the incoming models into classifyData holders, so the
 * rows are objects owned by this adapter. A tap on a grid item opens the product detail screen
 * with goodsId and issue, and "more" opens the category screen with its title and classifyId.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.classifyList;
import Model.duobao.goodsList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;
import com.valsafen.db.main.duobao.type.TypeAreaActivity;

import java.util.ArrayList;

import widget.ListView.MyGridView;

public class DuoBaoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<classifyData> dataList;	
	private ImageLoader mImageLoader;
	private int bgs=0;
	private int bgd=0;
	private int bgp=0;
	private int bgNop;
	private MyApplication mApplication=null;
	private RequestQueue mQueue;
	
	public DuoBaoAdapter(Context context,ImageLoader imageLoader,MyApplication app) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		dataList = new ArrayList<classifyData>();	
		mImageLoader=imageLoader;
		mApplication=app;
	}
	
    /**
     * Null input leaves the rows as they were. Otherwise the rows are rebuilt, each goods item
     * copied field by field into a new goodsList. Example: categories with 3 and 0 goods give 2
     * rows, the second with an empty goodslist.
     */
    public void setDataList(ArrayList<classifyList> dataL){
        if(dataL!=null){
            dataList.clear();  
        	for(int i=0;i<dataL.size();i++){
        		classifyList cl=dataL.get(i);
        		classifyData cdata=new classifyData();
        		cdata.type=0;//类型
        		cdata.classifyId=cl.classifyId;
        		cdata.classifyName=cl.classifyName;
        		dataList.add(cdata);
        		// A category with no goods list still gets a row, with an empty grid.
        		if(cl.goodsList!=null)
        		{
            		for(int n=0;n<cl.goodsList.size();n++) {
						goodsList gl= cl.goodsList.get(n);
						goodsList gdata=new goodsList();
						gdata.goodsId=gl.goodsId;
	            		gdata.title=gl.title;
	            		gdata.pic=gl.pic;
	            		gdata.picContent=gl.picContent;
	
		            	gdata.issue=gl.issue;
		            	gdata.schemeSumNum=gl.schemeSumNum;
		            	gdata.buyedSum=gl.buyedSum;
		            	gdata.price=gl.price;
	
		            	gdata.startTime=gl.startTime;
		            	gdata.endTime=gl.endTime;
		            	
	            		gdata.leftCount=gl.leftCount;
	            		
	            		gdata.remark=gl.remark;
	            		
						cdata.goodslist.add(gdata);
					}
        		}						

        	}
            notifyDataSetChanged();            
        }	
    }
    
	@Override
	public int getCount() {
		return ((dataList != null) && (dataList.size()>0)) ? 
				dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of throwing.
		return position >= dataList.size() ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are inflated once and then reused, with their child views cached in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.duobao_item, null);
			viewHolder.main_title_text = (TextView) convertView.findViewById(R.id.main_title_text);
			viewHolder.lv_goodsList = (MyGridView)convertView.findViewById(R.id.lv_goodsList);
			viewHolder.more = (LinearLayout)convertView.findViewById(R.id.more);
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();//捕捉标记
		}
		if (dataList != null && dataList.size() > 0) {
			classifyData data = dataList.get(position);
			viewHolder.main_title_text.setText(data.classifyName);

			// Each bind makes a fresh grid adapter, so a reused row never shows the previous
			// category's goods.
			DuoBaoItemAdapter duobaoadp=new DuoBaoItemAdapter(context,mImageLoader,mApplication);//子容器适配器
			viewHolder.lv_goodsList.setAdapter(duobaoadp);
			duobaoadp.setDataList(data.goodslist);		
			// The same listener serves every row's grid; onItemClick finds the item through the
			// clicked grid's own adapter.
			viewHolder.lv_goodsList.setOnItemClickListener(this);
			// A new listener per bind captures this row's category.
			viewHolder.more.setOnClickListener(new OnMoreClickListener(data));
		}
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid's adapter is the DuoBaoItemAdapter set in getView; a null item is ignored.
		DuoBaoItemAdapter adp=(DuoBaoItemAdapter) parent.getAdapter();
		if(adp!=null)
		{
			goodsList item = (goodsList) adp.getItem(position);
			if(item!=null)
			{
				Intent intent=new Intent(context, ProductDeitActivty.class);//跳转地址
				intent.putExtra("goodsId", item.goodsId);   
				intent.putExtra("issue", item.issue);
				
				context.startActivity(intent);								
			}
		}
	}
	
	private class ViewHolder {
		private TextView main_title_text;//父容器,文本框
		private MyGridView lv_goodsList;//父容器,网格
		public LinearLayout more;
	}
	
	/**
	 * One category row; type is always 0 here, and goodslist is filled only by setDataList.
	 */
	public static class classifyData {
		public int type = 0; //0,组标题
		public int classifyId;
		public String classifyName;
		public ArrayList<goodsList> goodslist = new ArrayList<goodsList>();
	}
	
	/**
	 * Opens the category screen for the row it was created for.
	 */
	class OnMoreClickListener implements View.OnClickListener{
	  private  classifyData cdata = null;
	  public OnMoreClickListener(classifyData data){
	   cdata = data;
	  }
	  
	  @Override
	  public void onClick(View v) {
			Intent intent=new Intent(v.getContext(), TypeAreaActivity.class);//跳转地址
			intent.putExtra("title", cdata.classifyName);
			intent.putExtra("classifyId", cdata.classifyId);   
			
			v.getContext().startActivity(intent);	  
	  }
	}
}
