/*
 * Shows the signed-in user's check-in history as a paged list and lets them check in for today by
 * sliding a bar in the list header. initViews builds the list, header and footer, then asks for
 * page 1 when a user token exists. Both requests go through the Volley queue and back into the
 * shared netHandler, which tells them apart by URL. List replies append rows, refresh the check-in
 * and points counters, broadcast the count and update the paging fields. The scroll listener asks
 * for the next page, and pull-to-refresh resets those fields and starts again from page 1.
 */
package com.valsafen.db.main.my;

import Model.HeadModel;
import Model.my.signList;
import Model.my.userSignList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.TitleMenu.MyMenu;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;
import widget.slidingButton.UnlockBar;

/**签到
 * */
public class MyCheckInActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener,PullToRefreshSwipeMenuListView.IXListViewListener{

	private ArrayList<signList> m_signList;
	private SignListAdapter signListAdp;
	private PullToRefreshSwipeMenuListView lv_checkin;
	private int offset = 0;
	private int length = 20;
	private int hasNextPage = 0;
	private ImageLoader mImageLoader;
	private boolean canRefresh = true;
	private boolean hasOpenLongPress = false;
	private int lastItem = 0;
	/**
	 * Starts at 1 so it serves as the first page to request; after each list reply it holds the
	 * server's page count instead.
	 */
	private int pagenumber = 1;
	/**
	 * Next page to request. It begins at 1 and is raised only when a reply carries rows.
	 */
	private int curpagen = 1;
	private int pagesize = DefPublic.PAGE_SIZE;
	private LayoutInflater inflater;
	private View footView;
	public RequestQueue mQueue = null;
	public MyApplication mApplication = null;
	private View headView = null;
	
	private UnlockBar mCheckin;
	private TextView check_num = null;
	private TextView point_num = null;
	
	/**
	 * Shared by both requests. The list URL also contains "/userSign", so the list branch must be
	 * tested first or list replies would be handled as check-ins.
	 */
	private NetHandler netHandler = new NetHandler(){

		@Override
		public void success(RequestBean bean, String response) {
			// Reset before parsing so the refresh and load spinners stop, and another refresh is
			// allowed, whatever the reply holds.
			canRefresh = true;
			hasOpenLongPress = false;
			lv_checkin.stopRefresh();
			lv_checkin.stopLoadMore();
			closeProgressDialog();
			if(bean.getUrl().contains("/userSignList")){
				userSignList data = GsonUtils.gsonElement2Bean(response, "data", userSignList.class);
				if(data!=null&&data.signList!=null){
					// Pages are appended, so onRefresh must clear m_signList before asking for
					// page 1 again, or rows would repeat. The adapter is set again only for page 1,
					// since setting it scrolls the list back to the top.
					m_signList.addAll(data.signList);
					signListAdp.setDataList(m_signList);
					if(curpagen == 1) lv_checkin.setAdapter(signListAdp);
					curpagen++;
					check_num.setText("签到次数:"+data.signCount);
					point_num.setText("奖励积分:"+data.scoreSum);
					
					// Sends the new check-in count to other receivers as a string extra under
					// "checknum".
					Intent intents2 = new Intent();
			        intents2.setAction(DefPublic.BROADCAST_CHECKIN);
			        intents2.putExtra("checknum", ""+data.signCount);
			        sendBroadcast(intents2);
					
				}
				if(data!=null){
					pagenumber = data.pageCount;
				}
				// Example: with a pageCount of 3, after page 1 curpagen is 2, so the footer shows
				// and hasNextPage is 1. After page 3 curpagen is 4, so the footer hides and paging
				// stops.
				if(curpagen<=pagenumber){
					footView.setVisibility(View.VISIBLE);
					hasNextPage = 1;
				}else {
					footView.setVisibility(View.GONE);
					hasNextPage = 0;
				}
			}else if(bean.getUrl().contains("/userSign")){
				HeadModel data = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if(data!=null){
					mCheckin.setRightText("今天已签到");
					Tools.myToast(MyCheckInActivity.this, R.drawable.icon_toast_ok, data.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			
		}

		@Override
		public void error(RequestBean bean, String error) {
			closeProgressDialog();
			Tools.myToast(MyCheckInActivity.this, R.drawable.icon_toast_close, error, Toast.LENGTH_SHORT);
			// Only a check-in failure changes the bar label; list failures just clear the refresh
			// state.
			if(!bean.getUrl().contains("/userSignList")&&bean.getUrl().contains("/userSign")){
				mCheckin.setRightText("今天已签到");
			}
			canRefresh = true;
			hasOpenLongPress = false;
			lv_checkin.stopRefresh();
			lv_checkin.stopLoadMore();
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		setContentView(R.layout.my_checkin_act);
		
		initViews();
	}
	
	private void initViews(){
		mImageLoader = ((MyApplication) getApplication()).mImageLoader;
		mQueue = ((MyApplication) getApplication()).mQueue;
		mApplication = (MyApplication) getApplication();
		
		MyMenu main_title = (MyMenu)findViewById(R.id.main_title);
        main_title.setOn_back_ly(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        m_signList = new ArrayList<signList>();
        lv_checkin = (PullToRefreshSwipeMenuListView)findViewById(R.id.lv_usercheckin);
		lv_checkin.setPullRefreshEnable(true);
		lv_checkin.setPullLoadEnable(true);
		lv_checkin.setXListViewListener(this);
		
		headView = LayoutInflater.from(MyCheckInActivity.this).inflate(R.layout.my_checkin_head_footer, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		lv_checkin.addHeaderView(headView);
		
		mCheckin = (UnlockBar)headView.findViewById(R.id.slide_btn);
		check_num = (TextView)headView.findViewById(R.id.check_num);
		point_num = (TextView)headView.findViewById(R.id.point_num);
		// Sliding the bar fully sends the check-in request. The progress dialog is closed in
		// either netHandler callback.
		mCheckin.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
			@Override
			public void onUnlock() {
				if(DefPublic.UserInfo!=null&&DefPublic.UserInfo.token!=null){
					openProgressDialog();
					userSign(MyCheckInActivity.this, DefPublic.UserInfo.token);
				}
			}
		});
		
        inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.footview, null, false);
		footView.setVisibility(View.GONE);
		lv_checkin.addFooterView(footView, null, false);
		
		// The adapter is attached while the list is still empty, so the header and its slide bar
		// show before any data arrives.
		signListAdp = new SignListAdapter(this, mImageLoader);
		lv_checkin.setAdapter(signListAdp);
		signListAdp.setDataList(m_signList);
		
		lv_checkin.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the end of the list
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem == signListAdp.getCount()) {
					if (hasNextPage == 1) {
						// Asks for curpagen, the page after the last one loaded, so pages are not
						// fetched twice.
						userSignList(MyCheckInActivity.this, curpagen, pagesize, DefPublic.UserInfo.token);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position of the last visible row in the list view, whose positions include the
				// header view added above.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
        
        if(DefPublic.UserInfo!=null&&DefPublic.UserInfo.token!=null){
        	openProgressDialog();
        	userSignList(MyCheckInActivity.this, pagenumber, pagesize, DefPublic.UserInfo.token);
        }
	}
	
	
	/**
	 * Builds the list request from the page number, page size and token, then queues it. The reply
	 * goes to netHandler.
	 */
	private void userSignList(Context context,int pagenumber,int pagesize,String token){
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter.userSignList(pagenumber, pagesize, token), netHandler);
		mQueue.add(postReq.getReq());
	}
	
	private void userSign(Context context,String token){
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter.userSign(token), netHandler);
		mQueue.add(postReq.getReq());
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}

	
	
	@Override
	public void onClick(View v) {
			
	}

	@Override
	public void onRefresh() {
		// canRefresh stays false until a reply or error arrives, so pulls made while a request is
		// pending are ignored.
		if (!hasOpenLongPress && canRefresh) {
			m_signList.clear();
			curpagen = 1;
			pagenumber = 1;
			if(footView!=null) footView.setVisibility(View.GONE);
			if(DefPublic.UserInfo!=null&&DefPublic.UserInfo.token!=null){
				userSignList(MyCheckInActivity.this, pagenumber, pagesize, DefPublic.UserInfo.token);
			}
			canRefresh = false;
		}
	}

	/**
	 * Paging is driven by the scroll listener set in initViews, so this callback does nothing.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
}
