/*
 * Shows one category's goods, loaded from the server one page at a time. The list and its empty
 * view both support pull to refresh, and the next page loads when scrolling stops at the end.
 * Every list request goes through the application's Volley queue and is answered in netHandler.
 * netHandler replaces or extends m_area, which the adapter holds by reference, and then updates
 * the empty view, the footer and hasNextPage. curpagen is the next page to ask for. pagenumber is
 * the page count from the server. The adapter calls OnClick back after a goods item is added to
 * the shared bill list, which refreshes the menu badge.
 */
package com.valsafen.db.main.duobao.type;

import Model.duobao.findGoods;
import Model.duobao.goodsList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;
import com.valsafen.db.main.lists.listSingleListAct;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.TitleMenu.MyMenu;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

// 分类商品列表界面
public class TypeAreaActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener,
		TypeAreaAdapter.ICallBack, PullToRefreshSwipeMenuListView.IXListViewListener {
	public RequestQueue mQueue = null;
	private MyApplication mApplication = null;
	/**
	 * While this is 1, the next successful reply replaces the list instead of appending to it.
	 */
	private int curpagen = 1;// 当前页数
	/**
	 * Sent as the page argument for first-page requests, which is why refreshes reset it to 1. It
	 * is then overwritten with the server's pageCount, and loading more stops once curpagen is
	 * greater than it.
	 */
	private int pagenumber = 1;// 总页数
	private int pagesize = DefPublic.PAGE_SIZE;// 分页数量
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	private View footView;
	/**
	 * 1 while another page exists and 0 otherwise. It is written only by success and read by the
	 * scroll listener.
	 */
	private int hasNextPage = 0;
	private SwipeRefreshLayout all_nodata;

	/**
	 * Index of the last visible row. For example, firstVisibleItem 5 and visibleItemCount 6 give
	 * 10, which meets an adapter count of 10 and so counts as reaching the end.
	 */
	private int lastItem = 0;
	private MyMenu main_title = null;
	private String title;
	private int classifyId;
	private PullToRefreshSwipeMenuListView typeAreaFreshView;
	private TypeAreaAdapter areaadp;
	private ArrayList<goodsList> m_area;
	/**
	 * Cleared when a list request is sent and set again by success or error, so loads never
	 * overlap.
	 */
	private boolean canRefresh = true;// 标识请求刷新未返回数据不能下拉刷新
	private boolean hasOpenLongPress = false;// 长按状态，为true时不能刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		setContentView(R.layout.type_area_act);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mApplication = (MyApplication) getApplication();
		mImageLoader = mApplication.mImageLoader;
		mQueue = mApplication.mQueue;
		// 分类
		classifyId = getIntent().getIntExtra("classifyId", 0);
		title = getIntent().getStringExtra("title");
		main_title = (MyMenu) findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 菜单
		main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Tools.refreshTo(TypeAreaActivity.this, listSingleListAct.class, bundle);
			}
		});
		main_title.setTitlename(title);
		// The badge is skipped when the application has no bill list yet.
		if (mApplication.mBillList != null) {
			main_title.setMenuNum(mApplication.mBillList.size());
		}
		
		// 所有商品
		m_area = new ArrayList<goodsList>();
		typeAreaFreshView = (PullToRefreshSwipeMenuListView) findViewById(R.id.typeAreaFreshView);
		typeAreaFreshView.setPullRefreshEnable(true);// 设置允许下拉刷新
		typeAreaFreshView.setPullLoadEnable(true);// 设置允许加载
		typeAreaFreshView.setXListViewListener(this);// 设置监听
		all_nodata = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutEmptyView);
		// Same reset as onRefresh, so pulling on the empty view reloads page 1. The pull is
		// ignored while a request is pending.
		all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!hasOpenLongPress && canRefresh) {
					curpagen = 1;
					pagenumber = 1;
					findGoods(TypeAreaActivity.this,classifyId, "", pagenumber, pagesize);
					canRefresh = false;
				}
			}
		});

		inflater = LayoutInflater.from(this);
		// The footer shows that more pages exist. It stays hidden until a success reports another
		// page.
		footView = inflater.inflate(R.layout.footview, null, false);
		footView.setVisibility(View.GONE);
		typeAreaFreshView.addFooterView(footView, null, false);
		
		areaadp = new TypeAreaAdapter(this, mImageLoader,this);
		typeAreaFreshView.setAdapter(areaadp);
		// The adapter keeps this same list object, so the later clear and addAll calls on m_area
		// change what it shows.
		areaadp.setDataList(m_area);

		// 滚动监听
		typeAreaFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 最后一个Item
					if (lastItem >= areaadp.getCount() && hasNextPage == 1 && canRefresh) {
						findGoods(TypeAreaActivity.this,classifyId, "", curpagen, pagesize);
						canRefresh = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

		typeAreaFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows with no goods item, such as the footer added with null data, give null and
				// are ignored.
				goodsList item = (goodsList) parent.getAdapter().getItem(position);
				// 打开商品详情
				if (item != null) {
					Intent intent = new Intent(view.getContext(), ProductDeitActivty.class);
					intent.putExtra("goodsId", item.goodsId);
					intent.putExtra("issue", item.issue);
					intent.putExtra("issue", item.issue);
					view.getContext().startActivity(intent);
				}
			}
		});
		// pagenumber and curpagen both start at 1, so the reply to this first load replaces the
		// empty list.
		findGoods(this,classifyId, "", pagenumber, pagesize);// 得到分类商品数据
		canRefresh = false;
	}

	/**
	 * Uses the same netHandler, whose success only handles URLs containing /findGoods. A reply to
	 * this request therefore only resets the refresh state and stops the spinners.
	 */
	private void goodsRecordslist(final Context context, final int pageNum, final int pageSize, int isAll) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.goodsRecords(pageNum, pageSize, 0), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * Callers here pass an empty keyword.
	 */
	private void findGoods(Context context,int classifyId,String keyWord,int pageNum, int pageSize) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.findGoods(classifyId, keyWord, pageNum, pageSize),netHandler);
		mQueue.add(postReq.getReq());
	}

	/****************** 数据返回接口 **********************************/
	/** 网络请求 */
	private NetHandler netHandler = new NetHandler() {
		// 接口实现
		public void success(final RequestBean bean, final String response) {

			// Both callbacks first re-enable requests and stop the header and footer spinners,
			// whatever the reply holds.
			canRefresh = true;
			hasOpenLongPress = false;
			typeAreaFreshView.stopRefresh();
			typeAreaFreshView.stopLoadMore();
			// Only findGoods replies change the list. Any other URL gets only the reset above.
			if (bean.getUrl().contains("/findGoods")) {
				findGoods data = GsonUtils.gsonElement2Bean(response, "data", findGoods.class);
				// A null result or a null goodsList leaves m_area and curpagen unchanged, but the
				// empty view is still updated below.
				if (data != null && data.goodsList != null) {
					// Page 1 means a first load or a refresh, so the old items are dropped. The
					// empty view is attached to the list only once.
					if (curpagen == 1) {
						m_area.clear();
						if (typeAreaFreshView != null && typeAreaFreshView.getEmptyView() == null) {
							typeAreaFreshView.setEmptyView(all_nodata);
						}
					}
					// Advancing before the page check means that after page 1 of 3, curpagen
					// becomes 2 and 2 <= 3 shows the footer. After page 3 it becomes 4, and
					// hasNextPage drops to 0.
					curpagen++;
					m_area.addAll(data.goodsList);
					areaadp.setDataList(m_area);
				}
				if (m_area.size() > 0) {
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.GONE);
				} else {
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.VISIBLE);
				}
				// If data is null, pagenumber keeps its previous value.
				if (data != null) {
					pagenumber = data.pageCount;// 得到页数
				}
				if (curpagen <= pagenumber) {
					footView.setVisibility(View.VISIBLE);
					hasNextPage = 1;
				} else {
					footView.setVisibility(View.GONE);
					hasNextPage = 0;
				}
			}
		}

		// 接口实现
		public void error(final RequestBean bean, String error) {
			canRefresh = true;
			hasOpenLongPress = false;
			// 获取不到列表
			typeAreaFreshView.stopRefresh();
			typeAreaFreshView.stopLoadMore();
			// A failed later page keeps the items on screen; a failed first page or refresh empties
			// the list and tells the adapter, so the list shows its empty view.
			if (m_area.size() > 0) {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.GONE);
			} else {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			}
			if (curpagen == 1) {
				m_area.clear();
				areaadp.notifyDataSetChanged();
				if (typeAreaFreshView != null && typeAreaFreshView.getEmptyView() == null) {
					typeAreaFreshView.setEmptyView(all_nodata);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler regHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	// 时间
	int time = 60;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull on the list header. It restarts at page 1 and hides the footer until the reply
		// says whether more pages exist.
		if (!hasOpenLongPress && canRefresh) {
			curpagen = 1;
			pagenumber = 1;
			if (footView != null) {
				footView.setVisibility(View.GONE);
			}
			findGoods(this, classifyId, "", pagenumber, pagesize);
			canRefresh = false;
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void OnClick() {
		if(main_title!=null&&mApplication.mBillList!=null){
			main_title.setMenuNum(mApplication.mBillList.size());
		}
		
	}
}
