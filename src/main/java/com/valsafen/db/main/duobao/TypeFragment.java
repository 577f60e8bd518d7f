/*
 * Shows the category list. On creation it requests the classification data through the host
 * activity's Volley queue, and netHandler parses the reply, replaces m_classifyList and installs a
 * fresh TypeAdapter over it. Pull-to-refresh, the empty view's button and its swipe gesture all
 * send that same request. canRefresh is cleared before a refresh or button request and set again
 * on both success and error, so those two can't overlap. Taps on large rows and on the search box
 * in the header open other activities.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.getClassification;
import Model.duobao.typeList;

import android.content.Context;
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
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.type.TypeAreaActivity;
import com.valsafen.db.main.duobao.type.TypeSearchActivity;

import java.util.ArrayList;
import java.util.List;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;

import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class TypeFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener,
		PullToRefreshSwipeMenuListView.IXListViewListener  {
	private TextView edit_Search;
	private MyApplication mApplication;
	private LayoutInflater inflater;
	private TypeAdapter typeAdapter;
	private PullToRefreshSwipeMenuListView typeFreshView;
	private View headView, footView;
	private int offset = 0;
	private int length = 20;
	private int hasNextPage = 0;
	private boolean canRefresh = true;
	private boolean hasOpenLongPress = false;
	private int lastItem = 0;
	private boolean hasParsed = false;
	private List<typeList> m_data;
	private SwipeRefreshLayout all_nodata;

	private ArrayList<typeList> m_classifyList;

	private int pagenumber = 1;
	private int pagesize = DefPublic.PAGE_SIZE;

	private ImageLoader mImageLoader;

	public RequestQueue mQueue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.type_fragment, null);
		initViews(v);
		return v;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews(View v) {
		// The host must be MainActivity, which supplies the shared ImageLoader and RequestQueue
		// used for every image and request here.
		MainActivity firstAct = (MainActivity)getActivity();
		mImageLoader = firstAct.mImageLoader;
		mQueue = firstAct.mQueue;
		mApplication = (MyApplication) firstAct.getApplication();
		m_classifyList = new ArrayList<typeList>();

		typeFreshView = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.typeFreshView);
		typeFreshView.setPullRefreshEnable(true);
		typeFreshView.setPullLoadEnable(true);
		typeFreshView.setXListViewListener(this);

		// all_nodata serves as both the empty view and a retry control: its button and its swipe
		// refresh both reload the categories.
		all_nodata = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutEmptyView);
		all_nodata.findViewById(R.id.btn).setOnClickListener(this);
		all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getClassification(getActivity());
			}
		});

		// 顶上部分
		headView = inflater.inflate(R.layout.type_footview, null, false);
		// Header and footer are added with null data and are not selectable.
		typeFreshView.addHeaderView(headView, null, false);

		// 底部
		footView = inflater.inflate(R.layout.footview, null, false);
		footView.setVisibility(View.GONE);
		typeFreshView.addFooterView(footView, null, false);

		edit_Search = (TextView) headView.findViewById(R.id.edit_Search);
        edit_Search.setOnClickListener(this);

		typeAdapter = new TypeAdapter(v.getContext(), mImageLoader);
		typeFreshView.setAdapter(typeAdapter);
		typeAdapter.setDataList(m_classifyList);

		typeFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem == typeAdapter.getCount()
						&& hasNextPage == 1) {
					// 到底了继续加载数据
					getClassification(view.getContext());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the bottom visible child, with header and footer counted: first visible
				// 3 with 4 visible children gives 6.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

		typeFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer positions give a null item. Only large rows, which have
				// bigItem set, open TypeAreaActivity here, while gallery taps are handled inside
				// TypeAdapter.
				TypeAdapter.metroType item = (TypeAdapter.metroType)parent.getAdapter().getItem(position);
				if (item != null) {
					if(item.bigItem != null) {
						Intent intent = new Intent(view.getContext(), TypeAreaActivity.class);
						intent.putExtra("title", item.bigItem.classifyName);
						intent.putExtra("classifyId", item.bigItem.classifyId);
						view.getContext().startActivity(intent);
					}
				}
			}
		});

		// Blocks refresh and button reloads until netHandler handles this first reply.
		canRefresh = false;
		getClassification(v.getContext());
	}

	private void getClassification(Context context){
		mainRouter mainrouter = new mainRouter(context);
		// The argument is 0 on every call. The reply goes to netHandler, which recognises it by
		// the /getClassification path in its URL.
		NormalPostRequest postReq = new NormalPostRequest(
				mainrouter.getClassification(0), netHandler);
		mQueue.add(postReq.getReq());
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				// Reloads only when no long press is open and no request is pending, and shows a
				// progress dialog that netHandler closes on success or error.
				if (!hasOpenLongPress) {
					if (canRefresh){
						openProgressDialog();
						hasParsed = false;
						canRefresh = false;
						offset = 0;
						getClassification(getActivity());
					}
				}
				break;

            case R.id.edit_Search: {
				// The header text is passed as keywords only when it is not empty; otherwise the
				// search screen opens without them.
				String keywords = edit_Search.getText().toString();
                Intent intent = new Intent(v.getContext(), TypeSearchActivity.class);
				if (keywords != null && keywords.length() > 0) {
					intent.putExtra("keywords", keywords);
				}
                v.getContext().startActivity(intent);
            }
                break;
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		// While a request is pending, the refresh indicator is stopped at once so that it doesn't
		// spin with no request behind it.
		if (!hasOpenLongPress && canRefresh) {
			hasParsed = false;
			offset = 0;
			if(footView != null){
				footView.setVisibility(View.GONE);
			}
			getClassification(getActivity());
			canRefresh = false;
		} else {
			typeFreshView.stopRefresh();
		}
	}

	/**
	 * Both callbacks first close the dialog, allow refreshing again, and stop the list's refresh
	 * and load-more indicators.
	 */
	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean bean, String response) {
			closeProgressDialog();
			canRefresh = true;
			hasOpenLongPress = false;

			typeFreshView.stopRefresh();
			typeFreshView.stopLoadMore();

			if (bean.getUrl().contains("/getClassification")) {
				// A reply whose parse gives null or no data leaves the current list and the
				// empty-view state as they were.
				getClassification data = GsonUtils.gson2Bean(response, getClassification.class);
				if (data != null && data.data != null) {
					// 分类
					m_classifyList.clear();

					m_classifyList.addAll(data.data);
					// A fresh TypeAdapter starts with no rows. Because setDataList appends,
					// reusing the old adapter would add the new rows after the old ones.
					typeAdapter = new TypeAdapter(typeFreshView.getContext(), mImageLoader);
					typeAdapter.setDataList(m_classifyList);
					typeFreshView.setAdapter(typeAdapter);
					// all_nodata is shown only when the reply holds no categories, and its swipe
					// spinner is stopped either way.
					if (m_classifyList.size() > 0) {
						all_nodata.setRefreshing(false);
						all_nodata.setVisibility(View.GONE);
					} else {
						all_nodata.setRefreshing(false);
						all_nodata.setVisibility(View.VISIBLE);
					}

					// The empty view is attached once, on the first reply, whether it succeeds or
					// fails.
					if (typeFreshView != null && typeFreshView.getEmptyView() == null){
						typeFreshView.setEmptyView(all_nodata);
					}

				}
			}
		}

		@Override
		public void error(RequestBean bean, String error) {
			closeProgressDialog();
			canRefresh = true;
			hasOpenLongPress = false;

			typeFreshView.stopRefresh();
			typeFreshView.stopLoadMore();

			// After a failure the list keeps the categories it already has, and the empty view
			// appears only if there are none.
			if (m_classifyList.size() > 0) {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.GONE);
			} else {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			}

			if (typeFreshView != null && typeFreshView.getEmptyView() == null){
				typeFreshView.setEmptyView(all_nodata);
			}
		}
	};

}
