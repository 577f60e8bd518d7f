/*
 * Shows the signed-in user's pay records of type 1 as a paged pull-to-refresh list, with a
 * swipe-refresh empty view when there are none. Pages are requested through payList on the host
 * activity's Volley queue. Every response, list page or detail lookup, returns through the single
 * netHandler, which tells them apart by URL. The refresh listeners, the scroll listener and
 * netHandler share the paging fields: curpagen is the next page to ask for, pagenumber is the
 * server's page count, and canRefresh blocks a second load while one is pending.
 */
package com.valsafen.db.main.my.MyBalance;

import Model.duobao.userBuyItem;
import Model.my.payList;
import Model.my.payRecord;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.RecordAdapter;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;
import com.valsafen.db.main.my.MyBalanceRecordFragment;

import java.util.ArrayList;
import java.util.List;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;
import net.fendarel.userRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.GsonUtils;

import widget.dialog.MboxDialog;
import widget.dialog.MboxLuckyDialog;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class MyBalanceGiveFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, RecordAdapter.OnSeeLuckyNumClick , PullToRefreshSwipeMenuListView.IXListViewListener
{
	private SwipeRefreshLayout all_nodata;

	private BalanceGiveAdapter allAdp;

	private PullToRefreshSwipeMenuListView allFreshView;

	private TextView info;
	private View footView;
	private LayoutInflater inflater;
	private MyApplication mApplication;
	private ImageLoader mImageLoader;
	private ArrayList<payRecord> m_allList;
	
	private int offset = 0 ;
	
	@SuppressWarnings("unused")
	private int length = 20 ;
	
	/**
	 * Set to 1 when curpagen is still within pagenumber after the last list response, else 0; the
	 * scroll listener loads more only on 1.
	 */
	private int hasNextPage = 0;

	/**
	 * False from the moment a list request is sent until netHandler's success or error sets it
	 * back to true.
	 */
	private boolean canRefresh = true;
	
	/**
	 * Raised together with a pull refresh; onRefresh ignores further pulls while it is true.
	 */
	private boolean hasOpenLongPress = false;

	/**
	 * Position of the last visible row as of the latest onScroll callback, compared with the
	 * adapter count to detect reaching the end.
	 */
	private int lastItem = 0;
	
	/**
	 * Page count from the latest list response; both refresh paths reset it to 1.
	 */
	private int pagenumber = 1;
	private int curpagen = 1;
	private int pagesize = DefPublic.PAGE_SIZE;

	public RequestQueue mQueue = null;
	/**
	 * Captured in Click and handed to the lucky-number dialog once the order-detail response
	 * arrives.
	 */
	private int winUserCode = 0;
	private String openTime = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_balance_all_fragment, null);
		initViews(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews(View v) {
		// The host activity must be a MyBalanceRecordFragment, since the cast throws otherwise;
		// its image loader and request queue are reused here.
		MyBalanceRecordFragment firstAct = (MyBalanceRecordFragment) getActivity();
		mImageLoader = firstAct.mImageLoader;
		mQueue = firstAct.mQueue;
		mApplication = (MyApplication) firstAct.getApplication();
		m_allList = new ArrayList<payRecord>();

		allFreshView = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.allFreshView);
		allFreshView.setPullRefreshEnable(true);
		allFreshView.setPullLoadEnable(true);
		allFreshView.setXListViewListener(this);

		all_nodata = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutEmptyView);
		info = (TextView) v.findViewById(R.id.info);
		
		all_nodata.findViewById(R.id.btn).setOnClickListener(this);
        all_nodata.findViewById(R.id.btn).setVisibility(View.GONE);
		// Refresh from the empty view resets paging unconditionally, unlike onRefresh, which first
		// checks canRefresh and hasOpenLongPress.
		all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
			@Override  
			public void onRefresh() {  
				curpagen = 1;
				pagenumber = 1; 
				// No request is made without a logged-in user and token, so the spinner stays
				// until another response clears it.
				if(null!=DefPublic.UserInfo && null!=DefPublic.UserInfo.token){
					payList(getActivity(),DefPublic.UserInfo.token, pagenumber, pagesize, 1);
				}
				canRefresh = false;
				hasOpenLongPress = true;
			}
		});  

		// 显示下载更多
		inflater = LayoutInflater.from(getActivity());
		// The footer stays hidden until a response reports more pages; it is added before
		// setAdapter, which ListView required on older Android versions.
		footView = inflater.inflate(R.layout.footview, null, false);
		footView.setVisibility(View.GONE);
		allFreshView.addFooterView(footView, null, false);
		allAdp = new BalanceGiveAdapter(v.getContext(), mImageLoader, MyBalanceGiveFragment.this);
		allFreshView.setAdapter(allAdp);
		// The adapter is given the same list object that netHandler clears and appends to.
		allAdp.setDataList(m_allList);

		allFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last visible position
				// equal to the adapter count, another page is known to exist and no load is in
				// flight.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem == allAdp.getCount() && hasNextPage == 1 && canRefresh) {
					payList(getActivity(),DefPublic.UserInfo.token, curpagen, pagesize, 1);
					canRefresh = false;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 10 with 8 rows visible gives lastItem 17.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

		allFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view,
					int position, long id) {

				Object row = parent.getAdapter().getItem(position); // rows are payRecord: no goods to open
				userBuyItem item = row instanceof userBuyItem ? (userBuyItem) row : null;
				
				if (item != null) {
					Intent intent = new Intent(getActivity(),ProductDeitActivty.class);
					intent.putExtra("goodsId", item.goodsId);
					intent.putExtra("issue", item.issue);
					view.getContext().startActivity(intent);
				}
			}
		});

		if(null!=DefPublic.UserInfo && null!=DefPublic.UserInfo.token){
			payList(v.getContext(),DefPublic.UserInfo.token, pagenumber, pagesize, 1);
		}
	}
	

	/**
	 * Builds the pay-list route, wraps it with netHandler and queues it; the result arrives in the
	 * "/payList" branch.
	 */
	private void payList(Context context, String token, int pageNum, int pageSize, int type) {

		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.payList(token, pageNum, pageSize, type),
				netHandler);
		mQueue.add(postReq.getReq());
	}
	
	private void getDetails(Context context, String goodsId, int issue, String userId) {

		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				mainrouter.getDetails(goodsId, issue, userId),
				netHandler);
		mQueue.add(postReq.getReq());
	}
	
	/**
	 * The reply is handled by the "/getOrderDetail" branch, which shows the lucky-number dialog.
	 */
	private void getOrderDetail(Context context, String orderId) {

		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				mainrouter.getOrderDetail(orderId),
				netHandler);
		mQueue.add(postReq.getReq());
	}
	
	
	private NetHandler netHandler = new NetHandler() {

		@Override
		public void success(RequestBean bean, String response) {

			// Flags are reset before the URL dispatch, so any response, including detail lookups,
			// re-enables loading.
			canRefresh = true;
			hasOpenLongPress = false;
			
			allFreshView.stopRefresh();
			allFreshView.stopLoadMore();
			closeProgressDialog();
			// Responses are told apart by URL substring, since all three request kinds share this
			// handler.
			if (bean.getUrl().contains("/payList")) {
			payList data = GsonUtils.gsonElement2Bean(response, "data", payList.class);
			if (null != data) {
				// Page 1 means a first load or refresh, so old rows are dropped; the empty view is
				// attached only once.
				if (curpagen == 1) {
					m_allList.clear();
					if (allFreshView != null && allFreshView.getEmptyView() == null) {
						allFreshView.setEmptyView(all_nodata);
					}
				}
				// curpagen advances before the rows are appended, so it already names the next
				// page when compared below.
				curpagen ++;

				m_allList.addAll(data.payRecords);
				allAdp.setDataList(m_allList);
			}
			// The empty view shows only when the whole list is empty after this page, not when one
			// page returns no rows.
			if (m_allList.size() <= 0) {
				info.setText("您还没有赠送记录");
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			} else {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.GONE);
			}
			
			if (null != data) {
				// When data is null the previous page count is kept.
				pagenumber = data.pageCount;
			}
			// With pageCount 3, after page 1 curpagen is 2 and 2 <= 3 keeps the footer; after page
			// 3 curpagen is 4, so the footer hides and hasNextPage becomes 0.
			if (curpagen <= pagenumber) {
				footView.setVisibility(View.VISIBLE);
				hasNextPage = 1;
			} else {
				footView.setVisibility(View.GONE);
				hasNextPage = 0;
			}
			canRefresh = true;
			hasOpenLongPress = false;
			}else if (bean.getUrl().contains("/getDetails")) {
				// Reads "data" as an array of ints, turns each into a string and shows them in a
				// lucky dialog whose left button only dismisses; a JSONException is printed and no
				// dialog appears.
				List<String> luckylist = new ArrayList<String>();
				try {
					JSONObject obj = new JSONObject(response);

					JSONArray array = obj.getJSONArray("data");
					for (int i = 0; i<array.length(); i++) {
						long luck = array.getInt(i);
						luckylist.add(""+luck);
					}
					MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(
							getActivity(), luckylist, winUserCode, openTime);
					dialog.setLeftBtn("完善资料",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					MboxDialog mdialog = dialog.create();
					mdialog.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (bean.getUrl().contains("/getOrderDetail")) {
				// Same handling as the "/getDetails" branch, using the winUserCode and openTime
				// stored by Click.
				List<String> luckylist = new ArrayList<String>();
				try {
					JSONObject obj = new JSONObject(response);

					JSONArray array = obj.getJSONArray("data");
					for (int i = 0; i<array.length(); i++) {
						long luck = array.getInt(i);
						luckylist.add(""+luck);
					}
					MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(
							getActivity(), luckylist, winUserCode, openTime);
					dialog.setLeftBtn("完善资料",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					MboxDialog mdialog = dialog.create();
					mdialog.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
		public void error(RequestBean bean, String error) {
			// Flags and pull indicators are reset so the user can retry by pulling again.
			closeProgressDialog();
			
			canRefresh = true;
			hasOpenLongPress = false;
			
			allFreshView.stopRefresh();
			allFreshView.stopLoadMore();

			// With rows already shown the error leaves them in place; the busy-network text
			// appears only on an empty list.
			if (m_allList.size() <= 0) {
				info.setText("网络繁忙，请稍后再试");
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			} else {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.GONE);
			}

			// On a failed first-page load the list is emptied, the empty view is attached if
			// none is set yet, and the adapter is told and the empty view shown with the error text.
			if (curpagen == 1) {
				m_allList.clear();
				if (allFreshView != null && allFreshView.getEmptyView() == null) {
					allFreshView.setEmptyView(all_nodata);
				}
				allAdp.notifyDataSetChanged();
				info.setText("网络繁忙，请稍后再试");
				all_nodata.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The btn inside the empty view is hidden in initViews, so this only runs if something makes
	 * it visible again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			openProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while a load is pending, which prevents overlapping page-1 requests.
		if(!hasOpenLongPress && canRefresh){
			curpagen = 1;
			pagenumber = 1; 
			if(null!=footView){
				footView.setVisibility(View.GONE);
			}
			if(null!=DefPublic.UserInfo && null!=DefPublic.UserInfo.token){
				payList(getActivity(),DefPublic.UserInfo.token, pagenumber, pagesize, 1);
			}
			canRefresh = false;
			hasOpenLongPress = true;
		}
	}

	/**
	 * Paging is driven by the scroll listener instead of this callback.
	 */
	@Override
	public void onLoadMore() {
		
	}

	/**
	 * obj must be a userBuyItem; its win code and open time are kept for the dialog, and the order
	 * detail is fetched asynchronously.
	 */
	@Override
	public void Click(Object obj) {
		if (null!=obj) {
			userBuyItem data = (userBuyItem)obj;
			
			winUserCode = data.winUserCode;
			openTime = data.openTime;
			
			getOrderDetail(getActivity(), data.orderId);
		}
		
	}

	
}
