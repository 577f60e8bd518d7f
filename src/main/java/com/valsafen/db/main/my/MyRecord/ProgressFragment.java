/*
 * Shows the signed-in user's in-progress purchase records in a pull-to-refresh list, loads them
 * page by page from the server and updates rows as results arrive. initViews takes the image
 * loader and request queue from the host activity, wires the list, the empty-state layout and the
 * listeners, then requests page one. Every request goes through that shared queue and comes back
 * to the single netHandler, which tells replies apart by a substring of the request URL. curpagen,
 * pagenumber and hasNextPage track paging, and canRefresh is cleared while a record request is in
 * flight. A countdown ending sends a goodsOpen request, and tapping a row's lucky-number control
 * fetches order detail for a dialog.
 */
package com.valsafen.db.main.my.MyRecord;

import Model.duobao.goodsOpen;
import Model.duobao.userBuyItem;
import Model.duobao.userBuyRecords;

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
import com.valsafen.db.R;
import com.valsafen.db.commo.iCountDownEvent;
import com.valsafen.db.main.duobao.RecordAdapter;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;
import com.valsafen.db.main.my.MyRecordActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.GsonUtils;
import tool.Tools;

import widget.Countdown.CountdownView;
import widget.dialog.MboxLuckyDialog;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class ProgressFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener,
RecordAdapter.OnSeeLuckyNumClick, iCountDownEvent, PullToRefreshSwipeMenuListView.IXListViewListener{
	/**
	 * Empty-state layout shown when the list has no rows; its own pull gesture reloads page one.
	 */
	private SwipeRefreshLayout all_nodata;
	private PullToRefreshSwipeMenuListView progressFreshView;//进行中列表
	private ProgressAdapter ProgressAdp;
	private View footView;// 加载更多
	private LayoutInflater	inflater;
	private ImageLoader	 mImageLoader;

	private ArrayList<userBuyItem> m_ProgressList;
	private int offset = 0;//记录进行中记录的起始行偏移量
	private int length = 20;
	/**
	 * 1 when the last records reply reported more pages; the scroll listener only loads more while
	 * it is 1.
	 */
	private int hasNextPage = 0;
	private boolean canRefresh = true;	//防止重复刷新
	/**
	 * Checked in onRefresh and cleared on every reply or error.
	 */
	private boolean hasOpenLongPress = false;	//是否进行过长按操作
	/**
	 * Position of the last visible list row, footer included, compared with the adapter's row
	 * count to detect reaching the bottom.
	 */
	private int lastItem = 0;
    /**
     * Total page count from the last records reply; reset to 1 before a refresh, so it also serves
     * as the page-one argument.
     */
    private int pagenumber = 1;
    /**
     * Next page to request; while it is 1 the next records reply replaces the list instead of
     * appending.
     */
    private int curpagen = 1;
    private int pagesize = DefPublic.PAGE_SIZE;

	/**
	 * Taken from MyRecordActivity in initViews; every request method depends on it being set
	 * first.
	 */
	public RequestQueue mQueue  = null;//通用请求数据队列

	// 幸运号码弹窗所用的数据
	private int winUserCode = 0;
	/**
	 * Filled from the tapped item's buyTime in Click and handed to the lucky-number dialog.
	 */
	private String openTime = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced in initViews by LayoutInflater.from before the footer is inflated.
		inflater = (LayoutInflater)getActivity().getSystemService("layout_inflater");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_record_progress_self_fragment, null);
		initViews(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * The cast means this fragment only works inside MyRecordActivity; any other host throws
	 * ClassCastException here.
	 */
	private void initViews(View v) {
		//直接从MyRecordActivity处获取
		MyRecordActivity firstAct = (MyRecordActivity)getActivity();
		mImageLoader = firstAct.mImageLoader;
		mQueue = firstAct.mQueue;

		m_ProgressList = new ArrayList<userBuyItem>();
        progressFreshView = (PullToRefreshSwipeMenuListView)v.findViewById(R.id.progressFreshView);
        // onLoadMore is empty, so paging is done by the scroll listener below, not by the list's
        // load-more gesture.
        progressFreshView.setPullRefreshEnable(true);
        progressFreshView.setPullLoadEnable(true);
        progressFreshView.setXListViewListener(this);
		all_nodata = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayoutEmptyView);
		all_nodata.findViewById(R.id.btn).setOnClickListener(this);
		// Unlike the fragment's onRefresh, this path does not check canRefresh or hasOpenLongPress
		// before requesting.
		all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				curpagen = 1;
				pagenumber = 1;
				//加载第一页数据
				if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null)
					userBuyRecords(getActivity(), DefPublic.UserInfo.token, pagenumber, pagesize);
				canRefresh = false;	//在收到请求结果前置为不刷新
			}
		});
		inflater = LayoutInflater.from(getActivity());
		// The footer is hidden until a reply reports a further page, and is added as not
		// selectable with null data.
		footView = inflater.inflate(R.layout.footview, null, false);
		footView.setVisibility(View.GONE);
        progressFreshView.addFooterView(footView,null,false);
		// The fragment is passed twice; it implements both the lucky-number click and the
		// countdown-end callbacks handled below.
		ProgressAdp = new ProgressAdapter(v.getContext(),mImageLoader,this,this);
		progressFreshView.setAdapter(ProgressAdp);
		ProgressAdp.setDataList(m_ProgressList);
        progressFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
        	@Override
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		// With 20 rows the footer sits at position 20; first visible 15 and 6 visible
        		// gives lastItem 20 >= 20, so the next page loads if one exists and no request is
        		// pending.
        		if (scrollState == SCROLL_STATE_IDLE
        				&& lastItem >= ProgressAdp.getCount()
        				&& hasNextPage == 1 && canRefresh) {
        			// canRefresh stays false until the reply or error, so repeated idle events at the
        			// bottom before a reply don't queue the same page again.
        			userBuyRecords(view.getContext(), DefPublic.UserInfo.token, curpagen, pagesize);
        			canRefresh = false;
        		}
        	}
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Example: first visible 15, 6 visible gives 15 + 6 - 1 = 20.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
        progressFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The list's own adapter is used because its positions include the footer; the
				// footer's item is null, so the check below skips it.
				userBuyItem item = (userBuyItem)parent.getAdapter().getItem(position);
				if(item != null)
				{
					Intent intent = new Intent(getActivity(),ProductDeitActivty.class);
				    intent.putExtra("goodsId", item.goodsId);
				    intent.putExtra("issue", item.issue);
				    view.getContext().startActivity(intent);
				}
			}
		});

        // Without a signed-in token no request is made and the list stays empty.
        if (DefPublic.UserInfo != null)
        {
            if (DefPublic.UserInfo.token != null) {
                userBuyRecords(v.getContext(), DefPublic.UserInfo.token, pagenumber, pagesize);
            }
        }
	}

	/** 获取个人用户购买记录列表 */
	private void userBuyRecords(Context context ,String token,int pageNum,int pageSize){
		mainRouter mainrouter = new mainRouter(context);
		// The reply is handled by netHandler's userBuyRecords branch.
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.userBuyRecords(token, 1, "", pageNum, pageSize), netHandler);
        mQueue.add(postReq.getReq());
	}
	/** 用于展示中奖信息*/
	private void getDetails(Context context,String goodsId,int issue,String userId){
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.getDetails(goodsId, issue, userId),netHandler);
        mQueue.add(postReq.getReq());
	}
	private void getOrderDetail(Context context,String ordeid){
		mainRouter mainrouter = new mainRouter(context);
		// The reply is parsed as an array of lucky numbers and shown in a dialog.
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.getOrderDetail(ordeid), netHandler);
		mQueue.add(postReq.getReq());
	}
	/** 请求福彩通讯并开奖 */
	private void goodsOpen(Context context,int goodsId,int issue,String token){
		mainRouter mainrouter = new mainRouter(context);
		// On success the matching row gets the opened result; on error it is marked as a failed
		// communication.
		NormalPostRequest normalPostRequest = new NormalPostRequest(mainrouter.goodsOpen(goodsId, issue, token), netHandler);
		mQueue.add(normalPostRequest.getReq());
	}
	/**
	 * Serves every request of this fragment; the URL substring decides which branch parses the
	 * reply.
	 */
	private NetHandler netHandler = new NetHandler(){
		@Override
		public void success(RequestBean re, String json) {
			// These resets run for every reply type, not only record pages, so any reply ends a
			// pending refresh.
			canRefresh = true;
			hasOpenLongPress = false;
			progressFreshView.stopRefresh();
			progressFreshView.stopLoadMore();
			if(re.getUrl().contains("/userBuyRecords")){//我的进行中
				userBuyRecords data = GsonUtils.gsonElement2Bean(json, "data", userBuyRecords.class);
				if (data != null && data.joinRecordList != null)
				{
					// curpagen is still 1 only for a page-one reply, so old rows are dropped and
					// the empty view is attached once.
					if(curpagen == 1)
					{	/** 重置数据列表为空 */
						m_ProgressList.clear();
						if(progressFreshView != null)
							if(progressFreshView.getEmptyView() == null)
								progressFreshView.setEmptyView(all_nodata);
					}
					// Advanced only when the reply carried a list, so a reply without one leaves
					// the same page to be requested again.
					curpagen ++;
					m_ProgressList.addAll(data.joinRecordList);
					ProgressAdp.setDataList(m_ProgressList);
				}
				// Visibility follows the total rows held, so a later empty page keeps earlier rows
				// showing.
				if(m_ProgressList.size() > 0)
				{//显示
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.GONE);
				}
				else
				{//没有数据显示空
					((TextView)all_nodata.findViewById(R.id.info)).setText("暂无进行中数据");
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.VISIBLE);
				}
				if (data != null) {
					// 获取返回数据中的总页数（TotalPageCount）
					pagenumber = data.pageCount;
                    // Example: pageCount 3; after page one curpagen is 2, 2 <= 3, so more remain;
                    // after page three curpagen is 4 and the footer hides.
                    if (curpagen <= pagenumber) {
                        footView.setVisibility(View.VISIBLE);
                        hasNextPage = 1;
                    } else {
                        footView.setVisibility(View.GONE);
                        hasNextPage = 0;
                    }
				}
			} else if(re.getUrl().contains("/getDetails")) {
				List<String> luckylist = new ArrayList<String>();
				try {
					// 返回福彩通讯幸运号码
					JSONObject respsJO = new JSONObject(json);
					final JSONArray dataJA = respsJO.getJSONArray("data");
					// Each element must be an integer; a missing data array or non-integer element
					// throws JSONException, which is logged and no dialog appears.
					for (int i = 0; i < dataJA.length(); i++) {
						int luck = dataJA.getInt(i);
						luckylist.add("" + luck);
					}
					// winUserCode and openTime are the values stored by the last Click.
					MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(),luckylist, winUserCode,openTime);
					// The left button only closes the dialog.
					dialog.setLeftBtn("完善资料",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
					dialog.create().show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (re.getUrl().contains("/getOrderDetail")) {
				List<String> luckylist = new ArrayList<String>();
				try {
					// 返回福彩通讯幸运号码
					JSONObject respsJO = new JSONObject(json);
					final JSONArray dataJA = respsJO.getJSONArray("data");
					// Parsed the same way as the getDetails branch above.
					for (int i = 0; i < dataJA.length(); i++) {
						int luck = dataJA.getInt(i);
						luckylist.add("" + luck);
					}
					MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(),luckylist, winUserCode,openTime);
					dialog.setLeftBtn("完善资料",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else if(re.getUrl().contains("/goodsOpen"))
			{
				//数据检查
				goodsOpen data = GsonUtils.gsonElement2Bean(json, "data", goodsOpen.class);
				// Without parsed data or the original request body the reply is ignored.
				if (data == null || re.getBody() == null)
					return ;
				//检查是否含有该商品赋值给Item
				int goodsId = data.schema.goodsId;
				int issue = data.schema.issue;
				// Only the first row matching both goodsId and issue is updated, then the list is
				// redrawn.
				for (int i=0;i<m_ProgressList.size();i++) {
					userBuyItem ubItem = m_ProgressList.get(i);
					if(ubItem.goodsId == goodsId && ubItem.issue == issue)
					{
						ubItem.status = data.schema.status;
						ubItem.winUserCode = data.schema.winUserCode;
						ubItem.openTime = data.schema.openTime;
						ubItem.winUserJoins = data.schema.winUserJoins;
						ubItem.statusDesc = data.schema.statusDesc;
						ProgressAdp.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		@Override
		public void error(RequestBean re, String text, int code) {
			canRefresh = true;
			hasOpenLongPress = false;
			progressFreshView.stopRefresh();
			progressFreshView.stopLoadMore();
			//所有的错误都提示用空记录显示出来
			if(m_ProgressList.size() > 0)
			{//显示
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.GONE);
			}
			else
			{	//没有数据显示空
				// For a 404 the existing info text is kept here.
				if(code != 404)
					((TextView)all_nodata.findViewById(R.id.info)).setText("暂无进行中数据");
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			}
			// On an error during a first-page load the list is emptied even if old rows were
			// showing; the visibility check above ran against the old size, so the adapter is told
			// and the empty view shown here.
			if(curpagen == 1)
			{	/** 重置数据列表为空 */
				m_ProgressList.clear();
				if(progressFreshView != null)
					if(progressFreshView.getEmptyView() == null)
						progressFreshView.setEmptyView(all_nodata);
				ProgressAdp.notifyDataSetChanged();
				((TextView)all_nodata.findViewById(R.id.info)).setText("暂无进行中数据");
				all_nodata.setVisibility(View.VISIBLE);
			}
			// goodsId and issue are read back from the sent request body, since the failed reply
			// carries no data.
			if(re.getUrl().contains("/goodsOpen"))
			{
				Map<String, String> body = (Map<String, String>) re.getBody();
				if(body == null)
					return ;
				int goodsId = (int) Tools.decryptUrlLong(body,"goodsId");
				int issue = (int) Tools.decryptUrlLong(body, "issue");
				//检查是否含有该商品赋值给Item
				for (int i=0;i<m_ProgressList.size();i++) {
					userBuyItem ubItem = m_ProgressList.get(i);
					// Here the first row with that goodsId is marked.
					if(ubItem.goodsId == goodsId)
					{
						ubItem.status = 3;	// 通讯异常是status为3;
						ubItem.statusDesc = "福彩通讯异常";
						ProgressAdp.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Two broadcasts with different goto extras are sent before finish, while getActivity is
		// still attached.
		switch (v.getId()) {
			case R.id.btn://去往购买页面
				Intent intent = new Intent();  
				intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);  
		        intent.putExtra("goto", "DuoBaoFragment");		// 跳转到夺宝界面
		        getActivity().sendBroadcast(intent);
		        Intent intent2 = new Intent();
				intent2.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
				intent2.putExtra("goto", "MainActivityToDuoBaoFragment");// 配合上面的DuoBaoFragment跳转到夺宝界面
				getActivity().sendBroadcast(intent2);
		        getActivity().finish();
				break;
			default:
				break;
		}
	}
	//下拉刷新事件
	@Override
	public void onRefresh() {
		//遮罩条件 　hasOpenLongPress：是否进行过长按操作
		if(hasOpenLongPress || !canRefresh)
			return ;
		curpagen = 1;
		pagenumber = 1;
		// Hidden until the reply shows whether more pages exist.
		if(footView != null)
			footView.setVisibility(View.GONE);
		if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null)
			userBuyRecords(getActivity(), DefPublic.UserInfo.token,pagenumber,pagesize);
		canRefresh = false;	//在收到请求结果前置为不刷新
	}
	@Override
	public void onLoadMore() {
	}
	/** 进行中的子项点击 */
	@Override
	public void Click(Object obj) {
		if (obj != null) {
			userBuyItem data = (userBuyItem) obj;
			// 弹出中奖号码信息框
			winUserCode = data.winUserCode;
			openTime = data.buyTime;
			getOrderDetail(getActivity(), data.orderId);
		}
	}
	/** 时间倒计时结束 */
	@Override
	public void OnTimeEnd(Object sender, Object obj) {
		CountdownView cd_my = (CountdownView) sender;
		userBuyItem item = (userBuyItem) cd_my.getObj();
		if (DefPublic.UserInfo != null) {
			if (DefPublic.UserInfo.token == null) {
				return;
			}
		} else
			return;
		// 请求开奖
		goodsOpen(getActivity(), item.goodsId, item.issue, DefPublic.UserInfo.token);
	}
}
