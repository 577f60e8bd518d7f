/*
 * Shows the user's saved bill list, a shared list held on the application object, in a
 * pull-to-refresh list whose rows can be swiped to delete, and totals the rows marked as chosen.
 * On start and on each pull-down, the goods ids in that list are posted to the shopping-list
 * service, and the reply refreshes each matching row's status, stock and text in place. Every
 * change to the list runs through OnValueRefresh, which rebuilds the chosen items as balance items
 * and redraws the summary line. The bottom button passes those balance items to the checkout
 * screen, after checking that something is chosen and that a user token exists.
 */
package com.valsafen.db.main.lists;

import Model.duobao.goodsList;
import Model.duobao.shoppingitem;
import Model.list.balance_item;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;
import com.valsafen.db.main.adapter.SwipeAdapter;

import java.util.ArrayList;
import java.util.List;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.GsonUtils;
import tool.Tools;

import widget.MyTextParser;
import widget.TitleMenu.MyMenu;
import widget.dialog.MboxDialog;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;
import widget.pullorefreshSwipeMenu.SwipeMenu;
import widget.pullorefreshSwipeMenu.SwipeMenuCreator;
import widget.pullorefreshSwipeMenu.SwipeMenuItem;

public class listSingleListAct extends BaseActivity implements View.OnClickListener,SwipeAdapter.OnRefreshListener, PullToRefreshSwipeMenuListView.IXListViewListener,PullToRefreshSwipeMenuListView.OnMenuItemClickListener{
	    public RequestQueue mQueue=null;
	    public MyApplication mApplication=null;
		private ImageLoader mImageLoader;
	
		private View footView;
		private PullToRefreshSwipeMenuListView mListView;
		private LayoutInflater inflater;
		
		private SwipeAdapter adapter;
		private SwipeRefreshLayout all_nodata;

		/**
		 * Number of chosen rows as of the last OnValueRefresh; the checkout button refuses to
		 * proceed while it is zero.
		 */
		public int count=0;
		/**
		 * Chosen rows converted to balance items; rebuilt by OnValueRefresh and handed to
		 * balanceAct as a serializable extra.
		 */
		public ArrayList<balance_item> mDataList=new ArrayList<balance_item>();
		private TextView sell_bt;
		private TextView sell_txt;

		private MyMenu main_title;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setActionBarSupportNavigateUp();
			setContentView(R.layout.list_single_list_act);
			initViews();
		}
		private void initViews()
		{
			// The image loader, request queue and bill list are all shared through the application
			// object, so removals made here are seen by any other screen using the same list.
			mImageLoader=(((MyApplication)this.getApplication()).mImageLoader);	
			mQueue=(((MyApplication)this.getApplication()).mQueue);
			mApplication=((MyApplication)getApplication());
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			sell_txt=(TextView)findViewById(R.id.sell_txt);
			sell_bt=(TextView)findViewById(R.id.sell_bt);
			sell_bt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
				}
			});
			
			main_title=(MyMenu) findViewById(R.id.main_title);
			main_title.setOn_back_ly(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			main_title.setOn_menu_rl(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// A session counts as logged in only when both the user info and its token are
					// non-null; otherwise a dialog offers to open the login screen instead of the
					// collect list.
					if(DefPublic.UserInfo==null||DefPublic.UserInfo.token==null)
					{
						 MboxDialog.Builder dialog=new MboxDialog.Builder(listSingleListAct.this);
						 dialog.setTitle("提示");
						 dialog.setMessage("您尚未登录");
						 dialog.setLeftBtn("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						dialog.setRightBtn("去登录", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();  
								
								Bundle bundle=new Bundle();
								Tools.refreshTo(listSingleListAct.this, loginAct.class, bundle);
							}
						});
					    MboxDialog mdialog=dialog.create();
					    mdialog.show();
						
					}else{
						Bundle bundle=new Bundle();
						Tools.refreshTo((Activity)v.getContext(), collectListAct.class, bundle);
					}
					
				}
			});


			mListView = (PullToRefreshSwipeMenuListView)findViewById(R.id.listview);
			mListView.setPullRefreshEnable(true);
			// Only pull-down refresh is enabled; the whole list comes from local data, so
			// onLoadMore is never needed.
			mListView.setPullLoadEnable(false);
			mListView.setXListViewListener(this);


			all_nodata=(SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutEmptyView);  
			footView  = inflater.inflate(R.layout.footview, null, false);
			footView.setVisibility(View.GONE);
			mListView.addFooterView(footView, null, false);
			
			 all_nodata.findViewById(R.id.btn).setOnClickListener(this);
			 // Pulling on the empty view only hides the spinner and leaves the empty view showing;
			 // it sends no request.
			 all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){   
				 @Override  
				 public void onRefresh() {  
					 all_nodata.setRefreshing(false); 
					 all_nodata.setVisibility(View.VISIBLE);
				 }  
			});

		     mListView.setEmptyView(all_nodata);
		     
		     
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						// create delete item
						SwipeMenuItem openItem = new SwipeMenuItem(listSingleListAct.this);
						// set item background
						openItem.setBackground(getResources().getDrawable(
								R.drawable.bg_btn_redline_redface));
						// set item width
						openItem.setWidth(dp2px(90));
						// set item title
						openItem.setTitle("删除");
						// set item title fontsize
						openItem.setTitleSize(18);
						// set item title font color
						openItem.setTitleColor(Color.WHITE);
						
						// add to menu
						menu.addMenuItem(openItem);


					}
				};
				// set creator
				mListView.setMenuCreator(creator);
				mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Removal order matters: the adapter is notified after the shared list
						// shrinks, the list is written back to its cache, and OnValueRefresh then
						// recounts the chosen rows so count and the summary stay in step.
						goodsList item = mApplication.mBillList.get(position);
						switch (index) {
						case 0:
							mApplication.mBillList.remove(position);
							adapter.notifyDataSetChanged();
							mApplication.cacheBillListCache();
							
							OnValueRefresh(mApplication.mBillList);
							break;
						}				
					}
				});
		

		    // The adapter draws the shared bill list directly, and its right-click removal keeps
		    // the same order of steps as the swipe menu.
		    adapter=new SwipeAdapter(this,mImageLoader,mApplication.mBillList, new SwipeAdapter.IOnItemRightClickListener() {
				
				@Override
				public void onRightClick(View v, int position) {
					mApplication.mBillList.remove(position);
					adapter.notifyDataSetChanged();
					mApplication.cacheBillListCache();
					
					OnValueRefresh(mApplication.mBillList);
				}
			});
		    // The adapter calls OnValueRefresh whenever a row's chosen state or value changes, so
		    // count and mDataList track its edits.
		    adapter.setOnValueChangeListener(this);
	        mListView.setAdapter(adapter);
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
	        
			sell_bt=(TextView)findViewById(R.id.sell_bt);
			sell_bt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(count<=0)
					{
						Tools.myToast(listSingleListAct.this, R.drawable.icon_toast_close, "请选择要夺宝的商品", Toast.LENGTH_SHORT);
						return;
					}
					if(DefPublic.UserInfo==null||DefPublic.UserInfo.token==null)
					{
						 Bundle bundle=new Bundle();
						 Tools.refreshTo((Activity)v.getContext(), loginAct.class, bundle);
						return;
					}
					Bundle bundle=new Bundle();
					
					// Balance items are rebuilt here only if mDataList is empty, using the same
					// chosen-row conversion as OnValueRefresh.
					if(mDataList.size()<=0)
					{
						for(int i = 0; i < mApplication.mBillList.size(); i++)
						{
							goodsList goodsl = mApplication.mBillList.get(i);
							if(goodsl.isChoose)
							{
								balance_item bitem = new balance_item();
								bitem.title = goodsl.title;
								bitem.buySum = goodsl.myCaluclateVal;
								bitem.goodsId = goodsl.goodsId;
								bitem.issue = goodsl.issue;
								bitem.priceSum = bitem.buySum;
								mDataList.add(bitem);
							}
						}
					}
					bundle.putSerializable("datalist", mDataList);
				    Tools.refreshTo((Activity)v.getContext(), balanceAct.class, bundle);
				}
			});
	        
	        
	        // Builds a JSON array with one goodsId object per row; with an empty list no request
	        // is sent and the row data stays as cached.
	        JSONArray postjson = new JSONArray();
			if(mApplication.mBillList != null && mApplication.mBillList.size() > 0)
			{
				try
				{
					for(goodsList item : mApplication.mBillList)
					{
						JSONObject obj = new JSONObject();
						obj.put("goodsId", item.goodsId);
						postjson.put(obj);
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				shoppingList(this,postjson);
			}
	        
	        
	        // The empty view is shown when the shared list is null or empty and hidden otherwise,
	        // and its spinner is stopped in every case.
	        if(mApplication.mBillList!=null)
			{
				OnValueRefresh(mApplication.mBillList);
				
				if(mApplication.mBillList.size()>0)
				{
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.GONE);
				}else
				{
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.VISIBLE);
				}
			}else if(all_nodata!=null)
			{
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			}
		}
		
		
		////////////////////////////////////////////////////////////////////////////////////
		/////////////////////////////刷新清单商品信息
		///////////////////////////////////////////////////////////////////////////////////
		private void shoppingList(Context context,JSONArray goodsList)
		{
			// The router builds the request for the goods-id array, and the reply is delivered to
			// netHandler on the request queue.
			mainRouter mainrouter = new mainRouter(context);

			NormalPostRequest postReq = new NormalPostRequest(mainrouter.shoppingList(goodsList),netHandler); 
			mQueue.add(postReq.getReq());
		}
		private NetHandler netHandler=new NetHandler()
		{
			@Override
			public void success(RequestBean bean, String response) 
			{
				// Refresh is stopped before the URL is checked, so the pull-down spinner ends on
				// every successful reply, whatever its endpoint.
				if (mListView!=null) mListView.stopRefresh();

				if (bean.getUrl().contains("/shoppingList")) 
				{
					// The reply's data element is parsed as an array of shopping items; a null
					// result leaves the list and summary unchanged.
					shoppingitem[] data = GsonUtils.gsonElement2Bean(response, "data", shoppingitem[].class);
					if(data != null)
					{
						// Each row takes fields from the first reply item with the same goodsId
						// and ignores the rest; for rows with ids 5 and 7 and a reply holding only
						// id 7, only the second row is updated.
						for(goodsList balance : mApplication.mBillList)
						{
							for(shoppingitem goods : data)
							{
								if(balance.goodsId == goods.goodsId)
								{
									balance.status = goods.status;
									balance.leftCount = goods.leftCount;
									balance.schemeSumNum = goods.schemeSumNum;
									balance.picContent = goods.picContent;
									balance.content = goods.content;
									balance.remark = goods.remark;
									balance.title = goods.title;
									break;
								}
							}
						}
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
							
							//刷新值钱
							OnValueRefresh(mApplication.mBillList);
						}
						
					}
				}
			}

			@Override
			public void error(RequestBean bean, String error) {
				// On failure only the spinner stops, so the rows keep their cached values.
				if (mListView!=null) mListView.stopRefresh();
			}
		};

		@Override
		public void OnValueRefresh(Object dataList) 
		{
			// Every call resets count and mDataList first, so the totals always come from the
			// current chosen flags and never pile up across calls.
			int num=0;
			count=0;
			List<goodsList> dataL=(List<goodsList>) dataList;
			mDataList.clear();
			if(dataList!=null)
			{
				for(int i = 0; i < dataL.size(); i++)
				{
					goodsList goodsl = dataL.get(i);
					if(goodsl.isChoose)
					{
						balance_item bitem = new balance_item();
						bitem.title = goodsl.title;
						bitem.buySum = goodsl.myCaluclateVal;
						bitem.goodsId = goodsl.goodsId;
						bitem.issue = goodsl.issue;
						bitem.priceSum = bitem.buySum;
						mDataList.add(bitem);
						// The total adds each chosen row's calculated value; two chosen rows worth
						// 3 and 10 give count 2 and num 13 in the summary.
						num+=bitem.priceSum;
						count++;
					}
				}
				
				

				// The summary is built as three styled pieces that share one text size, with the
				// total in its own color between the two label parts.
				MyTextParser textParser = new MyTextParser();
				textParser.append("共选择"+count+"件奖品,总计", getResources().getDimensionPixelSize(R.dimen.txt_sp_14),getResources().getColor(R.color.db_color_e));
				textParser.append(""+num, getResources().getDimensionPixelSize(R.dimen.txt_sp_14),getResources().getColor(R.color.db_color_g));
				textParser.append("夺呗币", getResources().getDimensionPixelSize(R.dimen.txt_sp_14),getResources().getColor(R.color.db_color_e));
				textParser.parse(this.sell_txt);
			}
		}
		

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The empty-view button broadcasts a request to switch to the named fragment and then
			// closes this screen.
			case R.id.btn:
				Intent intent = new Intent();  
		        intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);  
		        intent.putExtra("goto", "DuoBaoFragment");  
		        sendBroadcast(intent);  
		        closeActivity();
				break;

			default:
				break;
			}
		}
		/**
		 * Converts density-independent pixels to pixels for the current screen; at density 2.0,
		 * the 90 dp used for the delete button gives 180 px.
		 */
		private int dp2px(int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
					getResources().getDisplayMetrics());
		}
		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			goodsList item = mApplication.mBillList.get(position);
			switch (index) {
			case 0:
				mApplication.mBillList.remove(position);
				adapter.notifyDataSetChanged();
				mApplication.cacheBillListCache();
				
				OnValueRefresh(mApplication.mBillList);
				break;
			}
		}


		@Override
		public void onLoadMore() {
			
		}


		@Override
		public void onRefresh() {
			JSONArray postjson = new JSONArray();
			if(mApplication.mBillList != null && mApplication.mBillList.size() > 0)
			{
				try
				{
					for(goodsList item : mApplication.mBillList)
					{
						JSONObject obj = new JSONObject();
						obj.put("goodsId", item.goodsId);
						postjson.put(obj);
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				shoppingList(this,postjson);
			}
			
		}
}
