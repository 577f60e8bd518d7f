/*
 * Shows a paged list of prize-win records, and opens a product detail screen when a row is tapped.
 * A list header holds day, week and month win counts and a total-prizes line. initViews wires the
 * views and sends the first winRankList request. Every answer comes back to netHandler, which
 * routes by URL path, fills the header, adds rows and uses pageCount to decide whether another
 * page exists. Pull refresh, the empty view's swipe and its retry button reset to page one, while
 * stopping the scroll at the bottom requests page curpagen.
 */
package com.valsafen.db.main;

import Model.win.userWinRecordsData;
import Model.win.winRankListData;
import Model.win.winRecordList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.adapter.UserWinAdapter;
import com.valsafen.db.main.duobao.ActionNoifiFragment;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.winRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.MyTextParser;
import widget.TitleMenu.MyMenu;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class WinFragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener,PullToRefreshSwipeMenuListView.IXListViewListener {
	private PullToRefreshSwipeMenuListView lv_userWinRecords;
	private UserWinAdapter userWinAdp;
	private LayoutInflater inflater;
	private int offset = 0;
	private int length = 20;
	private int hasNextPage=0;//是否还有下一页
	/**
	 * False while a list request is pending: set false each time one is sent and true again in
	 * both success and error, and checked by pull refresh and scroll loading.
	 */
	private boolean canRefresh = true;
	/**
	 * Set by the retry button and cleared by success or error; while it is set, the list's pull
	 * refresh does nothing.
	 */
	private boolean hasOpenLongPress = false;//是否打开了长按事件
	/**
	 * Adapter position of the last visible row, updated by onScroll and read when scrolling stops.
	 */
	private int lastItem = 0;
	private SwipeRefreshLayout all_nodata;
	private TextView txt_week,txt_day,txt_month;
	private ImageLoader mImageLoader;
	private ArrayList<winRecordList> m_userWinList; // 列表数据
private int mIndexWinInfo=0;
/**
 * curpagen is the next page to request and goes up by one after each parsed page; pagenumber holds
 * the pageCount of the latest answer and is reset to 1, with curpagen, before every first-page
 * load.
 */
private int pagenumber=1,curpagen=1;
private int pagesize = DefPublic.PAGE_SIZE;
private View footView;
private TextView sellmnutxt;
public RequestQueue mQueue = null; 
public MyApplication mApplication = null;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}



@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.win_fragment, null);
	initViews(v);
	return v;
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
}


private void initViews(View v) {
	// The cast needs the host to be a MainActivity; the image loader, request queue and
	// application all come from it, and winRankList sends through this queue, so it must be set
	// before the first request below.
	MainActivity firstAct = (MainActivity) getActivity();
	mImageLoader = ((MyApplication) firstAct.getApplication()).mImageLoader;
	mQueue = firstAct.mQueue;
	mApplication = firstAct.mApplication;
	
	 MyMenu main_title = (MyMenu) v.findViewById(R.id.main_title);
	 main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Tools.refreshTo(getActivity(),ActionNoifiFragment.class, bundle);

			}
		});
	lv_userWinRecords = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.lv_userWinRecords);
	m_userWinList = new ArrayList<winRecordList>();
	
	lv_userWinRecords.setPullRefreshEnable(true);
	lv_userWinRecords.setPullLoadEnable(true);
	lv_userWinRecords.setXListViewListener(this);
	
	all_nodata = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutEmptyView);

	all_nodata.findViewById(R.id.btn).setOnClickListener(this);
	all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			 // Resets paging to page one. Without a user or token the spinner stops at once; with
			 // a token it keeps turning until success or error stops it.
			 curpagen=1;
			  pagenumber=1;
			  if (DefPublic.UserInfo == null || DefPublic.UserInfo.token == null) {
				  winRankList(getActivity(),pagenumber,pagesize,""); all_nodata.setRefreshing(false);
				  all_nodata.setVisibility(View.VISIBLE); } else {
			  winRankList(getActivity(),pagenumber,pagesize,DefPublic.UserInfo.token); }
			 canRefresh = false;
		   
		}
	});
	
	RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.all_nodata);
	// The header holds the total-prizes line and the three count views that every winRankList
	// answer fills.
	headView = LayoutInflater.from(v.getContext()).inflate(R.layout.win_list_head_footer, null);
	lv_userWinRecords.addHeaderView(headView);
	sellmnutxt=(TextView) headView.findViewById(R.id.sellmnutxt);
	txt_week = (TextView) headView.findViewById(R.id.img_week);
	txt_day = (TextView) headView.findViewById(R.id.img_day);
	txt_month = (TextView) headView.findViewById(R.id.img_month);

	inflater = LayoutInflater.from(getActivity());
	footView = inflater.inflate(R.layout.footview, null, false);
	// Hidden until an answer shows there is another page.
	footView.setVisibility(View.GONE);
	// Added as not selectable, so tapping the footer starts no item click.
	lv_userWinRecords.addFooterView(footView, null, false);

	userWinAdp = new UserWinAdapter(v.getContext(), mImageLoader);
	lv_userWinRecords.setAdapter(userWinAdp);
	userWinAdp.setDataList(m_userWinList);

	lv_userWinRecords.setOnScrollListener(new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 停在列表底部且还有下一页时加载下一页
				if (canRefresh && lastItem >= userWinAdp.getCount() && hasNextPage == 1) {
					if (DefPublic.UserInfo == null || DefPublic.UserInfo.token == null) {
						winRankList(getActivity(),curpagen,pagesize,"");
					} else {
						winRankList(getActivity(),curpagen,pagesize,DefPublic.UserInfo.token);
					}
					// Blocks a second scroll load until this one answers.
					canRefresh = false;
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Index of the last visible row, header and footer included. With the header at
			// position 0, an adapter reporting 20 rows puts its 20th row at position 20; first
			// visible 11 plus 10 visible gives 20, which meets the idle check.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	});
	lv_userWinRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 // The adapter from parent can give null for a position, and then nothing opens; a
			 // record opens its detail screen keyed by goodsId and issue.
			 winRecordList item=(winRecordList) parent.getAdapter().getItem(position);
			 if(item!=null){
			 Intent intent= new Intent(getActivity(),ProductDeitActivty.class);
			 intent.putExtra("goodsId", item.goodsId);
			 intent.putExtra("issue", item.issue);
			 startActivity(intent);
			 }
		 };
		});
	// Cleared before the first request so pull refresh and scroll loading wait for its answer.
	canRefresh = false;
	if (DefPublic.UserInfo == null
			|| DefPublic.UserInfo.token == null) {
		winRankList(v.getContext(),pagenumber,pagesize,"");
	} else {
		winRankList(v.getContext(),pagenumber,pagesize, DefPublic.UserInfo.token);
	}
}
/**
 * 获取本人中奖记录信息及中奖数量统计
 */
private void userWinRecords(Context context, int isAll,int pageN,int pageS,String token){
	// Requests the user's own win records; the /userWinRecords branch of netHandler handles the
	// answer and adds rows without clearing them on page one.
	winRouter winrouter = new winRouter(context);
	NormalPostRequest postReq = new NormalPostRequest(winrouter.userWinRecords(isAll, pageN,pageS,token),netHandler);
	mQueue.add(postReq.getReq());
}

private void winRankList(Context context,int pageN,int pageS,String token){
	// Sends one page of the rank list through the shared queue; the answer reaches netHandler,
	// which tells it apart by the /winRankList path.
	winRouter winrouter = new winRouter(context);
	NormalPostRequest postReq = new NormalPostRequest(winrouter.winRankList(pageN,pageS,token),netHandler);
	mQueue.add(postReq.getReq());
}

@Override
public void onResume() {
	super.onResume();
}

@Override
public void onClick(View v) {
	// The retry button on the empty view reloads the first page with a progress dialog, which
	// success or error closes.
	switch (v.getId()) {
	case R.id.btn:
		if (mApplication != null) {
			mApplication.openProgressDialog(getActivity()); }
		curpagen=1;
		pagenumber=1;
		if (DefPublic.UserInfo == null
				|| DefPublic.UserInfo.token == null) {
			winRankList(getActivity(),pagenumber,pagesize,"");
		} else {
			winRankList(getActivity(),pagenumber,pagesize,DefPublic.UserInfo.token);
		}
		all_nodata.setRefreshing(false);
		all_nodata.setVisibility(View.VISIBLE);
		canRefresh = false;
		// Keeps pull refresh idle until success or error clears it.
		hasOpenLongPress = true;
		break;
	default:
		break;
	}
}

/**
 * 获取数据请求的回调通知
 */
private NetHandler netHandler = new NetHandler() {
	
	@Override
	public void success(RequestBean bean, String response) {
		// Each success first closes the progress dialog, releases the load guards and stops both
		// list spinners, whatever the URL.
		if (mApplication != null) {
			mApplication.closeProgressDialog();
		}
		canRefresh = true;
		hasOpenLongPress = false;
		lv_userWinRecords.stopRefresh();
		lv_userWinRecords.stopLoadMore();
		// Answers are routed by URL path; a URL matching neither path gets only the shared reset
		// above.
		if(bean.getUrl().contains("/userWinRecords")){
			userWinRecordsData userWinRecords = GsonUtils.gsonElement2Bean(response, "data",userWinRecordsData.class);
			if (userWinRecords != null ){
				if (txt_week != null) {
					txt_week.setText(userWinRecords.weekWinCount+"");
				}
				if (txt_day != null) {
					txt_day.setText(userWinRecords.todayWinCount+"");
				}
				if (txt_month != null) {
					txt_month.setText(userWinRecords.monthWinCount+"");
				}
				curpagen++;
				m_userWinList.addAll(userWinRecords.winRecordList);
				userWinAdp.setDataList(m_userWinList);
			}
			if (userWinRecords != null) {
				// pageCount drives the next-page check below.
				pagenumber = userWinRecords.pageCount;
			}
			if (curpagen<= pagenumber) {
				footView.setVisibility(View.VISIBLE);
				hasNextPage=1;
			}else{
				footView.setVisibility(View.GONE);
				hasNextPage=0;
			}
			if (m_userWinList != null&&m_userWinList.size()>0) {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.GONE);
			} else {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			}
		}else if(bean.getUrl().contains("/winRankList") && getActivity() != null){
			winRankListData	userWinRecords = GsonUtils.gsonElement2Bean(response, "data",winRankListData.class);
			if (userWinRecords != null ){
				if (txt_week != null) {
					txt_week.setText(userWinRecords.weekWinCount+"");
				}
				if (txt_day != null) {
					txt_day.setText(userWinRecords.todayWinCount+"");
				}
				if (txt_month != null) {
					txt_month.setText(userWinRecords.monthWinCount+"");
				}

	    	   // Builds the total-prizes line from three colored segments, with the record count
	    	   // in its own color between two fixed texts.
	    	   MyTextParser	textParser = new MyTextParser();  
	    	  textParser.append("本平台已送出", getResources().getDimensionPixelSize(R.dimen.txt_sp_12), getResources().getColor(R.color.db_color_e));
	    	  textParser.append(""+userWinRecords.recordCount, getResources().getDimensionPixelSize(R.dimen.txt_sp_12), getResources().getColor(R.color.db_color_k));
	    	  textParser.append("件奖品", getResources().getDimensionPixelSize(R.dimen.txt_sp_12), getResources().getColor(R.color.db_color_e));
	    	  textParser.parse(sellmnutxt);
	    	  
	    	  // A first-page answer, from the first load or any refresh, replaces the old rows
	    	  // instead of adding to them, and the empty view is attached once.
	    	  if (curpagen == 1) {
					m_userWinList.clear();
					if (lv_userWinRecords != null) {
						if (lv_userWinRecords.getEmptyView() == null) {
							lv_userWinRecords.setEmptyView(all_nodata);
						}
					}
				}
				curpagen++;
				m_userWinList.addAll(userWinRecords.winRankList);
				userWinAdp.setDataList(m_userWinList);
			}
			if (userWinRecords != null) {
				pagenumber = userWinRecords.pageCount;
			}
			// With pageCount 3, page 1 leaves curpagen at 2, so the footer shows and scrolling may
			// load more; after page 3 curpagen is 4, which hides the footer and stops scroll
			// loading.
			if (curpagen<= pagenumber) {
				footView.setVisibility(View.VISIBLE);
				hasNextPage=1;
			}else{
				footView.setVisibility(View.GONE);
				hasNextPage=0;
			}
			// The empty view shows only when no rows are held after this answer.
			if (m_userWinList != null&&m_userWinList.size()>0) {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.GONE);
			} else {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			}
		}

	}
	
	@Override
	public void error(RequestBean bean, String error) {
		// Closes the progress dialog that the retry button may have opened.
		if (mApplication != null) {
			mApplication.closeProgressDialog();
		}
		if(bean.getUrl().contains("/userWinRecords")){
			canRefresh = true;
			hasOpenLongPress = false;
			lv_userWinRecords.stopRefresh();
			lv_userWinRecords.stopLoadMore();
			if (m_userWinList == null || m_userWinList.size() <= 0) {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			} else {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.GONE);
			}
		}
		// This reset runs for every failing URL, releasing the guards and spinners so the user can
		// try again.
		canRefresh = true;
		hasOpenLongPress = false;
		lv_userWinRecords.stopRefresh();
		lv_userWinRecords.stopLoadMore();
		if (m_userWinList == null || m_userWinList.size() <= 0) {
			all_nodata.setRefreshing(false);
			all_nodata.setVisibility(View.VISIBLE);
		} else {
			all_nodata.setRefreshing(false);
			all_nodata.setVisibility(View.GONE);
		}
		// Runs for every failing request. A failed first page or refresh empties the rows and
		// shows the empty view; a failed next page keeps the rows already loaded.
		canRefresh = true;
		if (curpagen == 1) {
			m_userWinList.clear();
			userWinAdp.notifyDataSetChanged();
			all_nodata.setVisibility(View.VISIBLE);
		}
		if (lv_userWinRecords != null) {
			if (lv_userWinRecords.getEmptyView() == null) {
				lv_userWinRecords.setEmptyView(all_nodata);
			}
		}
	}
};

@Override
public void onRefresh() {
	// Pull refresh is ignored while the retry button's request is pending or another load is still
	// waiting for its answer.
	if (hasOpenLongPress == false) {
		if (canRefresh) {
			// 正在刷新
			 curpagen=1;
			  pagenumber=1;
			  // Hides the footer until the first-page answer decides again whether more pages
			  // exist.
			  if(footView!=null){
						footView.setVisibility(View.GONE);
					}
			  if (DefPublic.UserInfo == null || DefPublic.UserInfo.token == null) { 
				  winRankList(getActivity(),pagenumber,pagesize,""); 
			  } else {
			  winRankList(getActivity(),pagenumber,pagesize,DefPublic.UserInfo.token); }
			
			 canRefresh = false;
		}
	}
}



/**
 * Header view inflated in initViews and added above the rows.
 */
private View headView = null;


/**
 * Next pages are loaded by the scroll listener set in initViews, not here.
 */
@Override
public void onLoadMore() {
	
}


}
