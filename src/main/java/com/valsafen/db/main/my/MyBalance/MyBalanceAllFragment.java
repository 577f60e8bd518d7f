/*
 * Shows the signed-in user's payment records as a paged list, fetched through the host activity's
 * Volley queue and appended to a BalanceAllAdapter, with an empty view carrying a message when
 * there are none. Pulling the list, swiping the empty view and tapping the retry button all reset
 * paging to page 1 and call payList, while scrolling onto the footer row requests the next page.
 * One NetHandler receives every response and branches on the URL: payList results update the list
 * and paging state, and the two detail lookups open a dialog of numbers. canRefresh and
 * hasOpenLongPress are cleared by both success and error, so each request ends the in-flight state
 * whichever way it completes.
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

public class MyBalanceAllFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener, RecordAdapter.OnSeeLuckyNumClick,PullToRefreshSwipeMenuListView.IXListViewListener
{
	private TextView info;
	private SwipeRefreshLayout all_nodata;
	private PullToRefreshSwipeMenuListView allFreshView;
	private BalanceAllAdapter allAdp;
	private ArrayList<payRecord> m_allList;
	@SuppressWarnings("unused")
	private int offset = 0;
	private int length = 20;
	/**
	 * 1 when the last payList response left curpagen at or below the server's page count, else 0;
	 * only the scroll listener reads it.
	 */
	private int hasNextPage = 0;
	/**
	 * False from the moment a payList request is queued until a response or error arrives, so the
	 * scroll listener and refresh paths do not stack requests.
	 */
	private boolean canRefresh = true;
	/**
	 * True while a full reload started by pull, button or empty-view swipe is pending; onRefresh
	 * and the retry button refuse to start another while it is set.
	 */
	private boolean hasOpenLongPress = false;

	private MyApplication mApplication;
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	
	private int lastItem = 0;
	private View footView;
	/**
	 * Holds the page a reload asks for (1), then is overwritten with the server's total page count
	 * for the next-page check.
	 */
	private int pagenumber = 1;
	/**
	 * Next page to request: reset to 1 on every reload and advanced by one after each parsed
	 * payList response.
	 */
	private int curpagen = 1;
	private int pagesize = DefPublic.PAGE_SIZE;
	public RequestQueue mQueue = null;
	
	/**
	 * Filled by Click just before getOrderDetail so the dialog built in the response can show
	 * them.
	 */
	private int winUserCode = 0;
	private String openTime = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.my_balance_all_fragment, null);
		initViews(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews(View v)
	{
		// The hosting activity must be a MyBalanceRecordFragment, or this cast throws; its image
		// loader and request queue are borrowed rather than created here.
		MyBalanceRecordFragment firstAct = ((MyBalanceRecordFragment) getActivity());
		mImageLoader = firstAct.mImageLoader;
		mQueue = firstAct.mQueue;
		mApplication = (MyApplication)firstAct.getApplication();
		m_allList = new ArrayList<payRecord>();

		allFreshView = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.allFreshView);
		allFreshView.setPullRefreshEnable(true);
		allFreshView.setPullLoadEnable(true);
		allFreshView.setXListViewListener(this);

		// 空数据视图
		all_nodata = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutEmptyView);
		info = (TextView) v.findViewById(R.id.info);
		all_nodata.findViewById(R.id.btn).setOnClickListener(this);
		all_nodata.findViewById(R.id.btn).setVisibility(View.GONE);
		// Unlike onRefresh, this swipe handler does not check the in-flight flags before reloading
		// page 1.
		all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			 @Override
	            public void onRefresh() {
		            curpagen = 1;pagenumber = 1;
					canRefresh = false;hasOpenLongPress = true;
					if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
						payList(getActivity(), DefPublic.UserInfo.token, pagenumber, pagesize,0);
					}
	            }
	        });
		
		inflater = LayoutInflater.from(getActivity());
		footView = inflater.inflate(R.layout.footview, null, false);
		// The footer starts hidden and is shown only once a response reports more pages; being the
		// last row, it is what makes lastItem reach the adapter count.
		footView.setVisibility(View.GONE);
		allFreshView.addFooterView(footView, null, false);
		// 設置adapter
		allAdp = new BalanceAllAdapter(v.getContext(), mImageLoader, this);
		allFreshView.setAdapter(allAdp);allAdp.setDataList(m_allList);
		allFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == SCROLL_STATE_IDLE) {
					// lastItem is the last visible row index including the footer, so it equals
					// the adapter count only when the footer row is on screen; only then, and only
					// if a next page exists and no load is in flight, is curpagen requested.
					if (lastItem == allAdp.getCount() && hasNextPage == 1 && canRefresh) {
						payList(getActivity(), DefPublic.UserInfo.token, curpagen, pagesize,0);
						// Cleared after queuing so further idle events do nothing until the
						// handler sets it back.
						canRefresh = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 10 with 8 rows on screen gives lastItem 17.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		allFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object row = parent.getAdapter().getItem(position); // rows are payRecord: no goods to open
				userBuyItem item = row instanceof userBuyItem ? (userBuyItem) row : null;
				if (item != null) {
					Intent intent = new Intent(getActivity(), ProductDeitActivty.class);
					intent.putExtra("goodsId", item.goodsId);
					intent.putExtra("issue", item.issue);
					view.getContext().startActivity(intent);
				}
			}
		});

		// The first load runs only when a token exists; canRefresh is cleared first so scrolling
		// cannot queue a second request meanwhile.
		if (DefPublic.UserInfo != null &&
				DefPublic.UserInfo.token != null) {
			canRefresh = false;
			payList(v.getContext(), DefPublic.UserInfo.token, pagenumber, pagesize,0);
		}
	}
	
	/** 
	 * 获取充值记录
	 * @param context
	 * @param token
	 * @param pageNum
	 * @param pageSize
	 */
	private void payList(Context context, String token, int pageNum,
			int pageSize, int type) {
		// The request URL comes from userRouter with the type passed through (0 at every call
		// here); the shared netHandler recognises the reply by "/payList" in its URL.
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.payList(token, pageNum, pageSize, type),netHandler);
		mQueue.add(postReq.getReq());
	}
	
	/**
	 * 按商品和期号查看号码
     */
    private void getDetails(Context context, String goodsId, int issue, String userId) {
        // Its reply is handled by the "/getDetails" branch, which reads a numeric array and shows
        // it in a dialog.
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(
                mainrouter.getDetails(goodsId, issue, userId),netHandler);
        mQueue.add(postReq.getReq());
    }
	
    /**
	 * 按订单查看号码
     */
    private void getOrderDetail(Context context, String orderId) {
        // Called from Click; the reply reaches the "/getOrderDetail" branch with the winUserCode
        // and openTime saved there.
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.getOrderDetail(orderId),netHandler);
        mQueue.add(postReq.getReq());
    }
	
	private NetHandler netHandler = new NetHandler()
	{
		@Override
		public void success(RequestBean bean, String response) {
			// Every response, whatever its URL, closes the progress dialog, clears the in-flight
			// flags and stops both list indicators.
			closeProgressDialog();
			canRefresh = true;
			hasOpenLongPress = false;
			allFreshView.stopRefresh();
			allFreshView.stopLoadMore();
			if (bean.getUrl().contains("/payList")) {
				// If "data" does not parse, the list is left as it was and curpagen is not
				// advanced, so the same page is asked for next time.
				payList data = GsonUtils.gsonElement2Bean(response, "data", payList.class);
				if(data != null){
					// Page 1 replaces the list instead of appending; the empty view is attached
					// only once, on the first such response.
					if(curpagen == 1){
						m_allList.clear();
						if (allFreshView != null && allFreshView.getEmptyView() == null) {
			            	allFreshView.setEmptyView(all_nodata);
			            }
					}
					// Example: after page 1 of a pageCount of 3, curpagen is 2 and 2 <= 3 keeps
					// the footer; after page 3 it is 4, so the footer hides and hasNextPage drops
					// to 0.
					++curpagen;
					m_allList.addAll(data.payRecords);
					allAdp.setDataList(m_allList);
				}
				// The empty view is shown only when nothing has been loaded; a later page never
				// hides existing rows.
				if (m_allList.size() <= 0) {
	                info.setText("\u60a8\u8fd8\u6ca1\u6709\u5145\u503c\u8bb0\u5f55");
	                all_nodata.setRefreshing(false);
	                all_nodata.setVisibility(View.VISIBLE);
	            } else {
	                all_nodata.setRefreshing(false);
	                all_nodata.setVisibility(View.GONE);
	            }
				if (data != null) {
					pagenumber = data.pageCount;
				}
				if(curpagen <= pagenumber){
					footView.setVisibility(View.VISIBLE);
					hasNextPage = 1;
				}else{
					footView.setVisibility(View.GONE);
					hasNextPage = 0;
				}
				canRefresh = true;
		        hasOpenLongPress = false;
			} else if (bean.getUrl().contains("/getDetails")) {
                List<String> luckylist = new ArrayList<String>();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry is read as an int and turned into a string for the dialog.
                        long luck = array.getInt(i);
                        luckylist.add("" + luck);
                    }
                    // winUserCode and openTime are whatever the last Click stored, not values from
                    // this response.
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(), luckylist, winUserCode,
                            openTime);
                    // The left button only dismisses the dialog.
                    dialog.setLeftBtn("\u5b8c\u5584\u8d44\u6599", new DialogInterface.OnClickListener() {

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
            } else if (bean.getUrl().contains("/getOrderDetail")) {
                // Same handling as the "/getDetails" branch, for the per-order lookup.
                List<String> luckylist = new ArrayList<String>();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        long luck = array.getInt(i);
                        luckylist.add("" + luck);
                    }
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(), luckylist, winUserCode,
                            openTime);
                    dialog.setLeftBtn("\u5b8c\u5584\u8d44\u6599", new DialogInterface.OnClickListener() {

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
			canRefresh = true;
			hasOpenLongPress = false;
			allFreshView.stopRefresh();
			allFreshView.stopLoadMore();
			closeProgressDialog();
			// The message choice uses the list size before the page-1 block below clears it.
			if (m_allList.size() <= 0) {
                info.setText("\u7f51\u7edc\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.VISIBLE);
            } else {
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.GONE);
            }
			// On a failed first-page load the list is cleared after the empty-view text was
			// chosen, so the adapter is told and the empty view shown with the error text here.
			if(curpagen == 1){
				m_allList.clear();
				if (allFreshView != null && allFreshView.getEmptyView() == null) {
	            	allFreshView.setEmptyView(all_nodata);
	            }
				allAdp.notifyDataSetChanged();
				info.setText("\u7f51\u7edc\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				all_nodata.setVisibility(View.VISIBLE);
			}
       }
	};
	
	@Override
    public void onResume() {
		super.onResume();
    }

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn:
			// A tap is ignored while any reload or page load is pending; otherwise it shows a
			// progress dialog and reloads page 1.
			if(!hasOpenLongPress && canRefresh){
				openProgressDialog();
				curpagen = 1;pagenumber = 1;canRefresh = false;
				hasOpenLongPress = true;
				payList(getActivity(), DefPublic.UserInfo.token, pagenumber, pagesize,0);
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		if(!hasOpenLongPress && canRefresh){
			// Hiding the footer stops the scroll listener from seeing a next-page row during the
			// reload.
			curpagen = 1;pagenumber = 1;canRefresh = false;
			hasOpenLongPress = true;
			if (footView != null) {
				footView.setVisibility(View.GONE);
			}
			if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
				payList(getActivity(), DefPublic.UserInfo.token, pagenumber, pagesize,0);
			}
		}
	}

	/**
	 * Left empty: next pages are requested by the scroll listener instead.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
    public void Click(Object obj) {
        if (obj != null) {
            // Any non-null object other than a userBuyItem makes this cast throw.
            userBuyItem data = (userBuyItem) obj;
            winUserCode = data.winUserCode;
            openTime = data.openTime;
            getOrderDetail(getActivity(), data.orderId);
        }
    }
}
