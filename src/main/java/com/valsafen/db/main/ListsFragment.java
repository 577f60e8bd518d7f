/*
 * Shows the shopping list kept in the application object (mApplication.mBillList) as a swipe list,
 * keeps a running count and coin total of the checked entries in the bottom text, and passes the
 * checked entries on to a checkout screen. On view creation, on pull-to-refresh and on a lists
 * broadcast, the goodsId of each entry is posted through shoppingList. netHandler then copies the
 * returned fields into entries with the same goodsId and recomputes the totals through
 * OnValueRefresh. A swipe-menu delete or a right-click removes an entry from the shared list,
 * saves the list with cacheBillListCache and sends a BROADCAST_ACTIVITY_GOTO broadcast. initViews
 * must run before onResume or the receiver, since it sets mApplication, adapter, mListView and
 * all_nodata.
 */
package com.valsafen.db.main;

import Model.duobao.goodsList;
import Model.duobao.shoppingitem;
import Model.list.balance_item;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;
import com.valsafen.db.main.adapter.SwipeAdapter;
import com.valsafen.db.main.lists.balanceAct;
import com.valsafen.db.main.lists.collectListAct;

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

import widget.ListView.MyListView;
import widget.MyTextParser;
import widget.TitleMenu.MyMenu;
import widget.dialog.MboxDialog;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;
import widget.pullorefreshSwipeMenu.SwipeMenu;
import widget.pullorefreshSwipeMenu.SwipeMenuCreator;
import widget.pullorefreshSwipeMenu.SwipeMenuItem;

public class ListsFragment extends BaseFragment implements View.OnClickListener, SwipeAdapter.OnRefreshListener,
		PullToRefreshSwipeMenuListView.IXListViewListener, PullToRefreshSwipeMenuListView.OnMenuItemClickListener {
	private SwipeAdapter adapter;
	public RequestQueue mQueue = null;
	public MyApplication mApplication = null;
	/**
	 * Number of checked entries, set by OnValueRefresh and read by the checkout button to decide
	 * between a toast and checkout.
	 */
	private int count = 0;
	private View footView;
	private SwipeRefreshLayout all_nodata;
	private int pagenumber = 1;
	private int pagesize = DefPublic.PAGE_SIZE;
	private TextView sell_txt;
	private TextView sell_bt;

	private PullToRefreshSwipeMenuListView mListView;

	/**
	 * Rebuilt on each checkout click from the checked entries and passed to balanceAct under the
	 * key "datalist".
	 */
	public ArrayList<balance_item> mDataList = new ArrayList<balance_item>();

	private LayoutInflater inflater;

	private ImageLoader mImageLoader;

	MyListView guildFreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for initViews, which inflates the footer with it; the inflater parameter of
		// onCreateView hides this field inside that method.
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_fragment, null);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DefPublic.BROADCAST_LISTS);
		intentFilter.addAction(DefPublic.BROADCAST_LOGINOUT);
		intentFilter.addAction(DefPublic.BROADCAST_LISTS_REFLASH);
		// Paired with unregisterReceiver in onDestroy, so the three actions are only handled while
		// the fragment exists.
		getActivity().registerReceiver(mBroadcastRec, intentFilter);
		initViews(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// When cached entries exist, the adapter and the totals are refreshed from them, since
		// other screens change the list. When the list is empty, only the empty view is shown.
		if (mApplication != null && mApplication.mBillList != null
				&& mApplication.mBillList.size() > 0) {
			all_nodata.setRefreshing(false);
			all_nodata.setVisibility(View.GONE);
			adapter.setDataList(mApplication.mBillList);
			OnValueRefresh(mApplication.mBillList);
		} else {
			all_nodata.setRefreshing(false);
			all_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastRec);
	}

	public void reflash() {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Both callbacks stop the list's pull-refresh spinner and close the progress dialog, so a
	 * failed request does not leave either showing.
	 */
	private NetHandler netHandler = new NetHandler() {

		@Override
		public void success(RequestBean bean, String response) {
			if (mListView != null)
				mListView.stopRefresh();
			if (mApplication != null) {
				mApplication.closeProgressDialog();
			}
			// Only shoppingList responses are merged; any other URL only stops the spinner and
			// closes the dialog.
			if (bean.getUrl().contains("/shoppingList")) {
				shoppingitem mDataList[] = GsonUtils
						.gsonElement2Bean(response, "data",
								shoppingitem[].class);
				if (mDataList != null) {
					// For each cart entry the inner loop copies fields from the first response
					// item with the same goodsId, then breaks. Entries with no match keep their
					// old values. Example: cart ids 5 and 8, response holds only 8, so only entry
					// 8 changes.
					for (goodsList balance : mApplication.mBillList) {
						for (shoppingitem goods : mDataList) {
							if (balance.goodsId == goods.goodsId) {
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
					// Totals are recomputed here because a merged response can change the entries
					// the count and sum are built from.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						OnValueRefresh(mApplication.mBillList);
					}
				}
			}
		}

		@Override
		public void error(RequestBean bean, String error) {
			if (mListView != null)
				mListView.stopRefresh();
			if (mApplication != null) {
				mApplication.closeProgressDialog();
			}
		}
	};

	private BroadcastReceiver mBroadcastRec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			// Actions are matched by substring in this order, and the first matching branch wins.
			if (act.contains(DefPublic.BROADCAST_LISTS)) {
				JSONArray postjson = new JSONArray();
				// Builds the same goodsId array as initViews and onRefresh; an empty list sends no
				// request.
				if (mApplication.mBillList != null
						&& mApplication.mBillList.size() > 0) {
					try {
						for (goodsList item : mApplication.mBillList) {
							JSONObject obj = new JSONObject();
							obj.put("goodsId", item.goodsId);
							postjson.put(obj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					shoppingList(getActivity(), postjson);
				}
			} else if (act.contains(DefPublic.BROADCAST_LOGINOUT)) {
				// After logout every checkmark is cleared, so the recomputed totals drop to zero.
				// Example: three checked entries give count 0 and a sum of 0.
				if (mApplication.mBillList != null
						&& mApplication.mBillList.size() > 0) {
					for (goodsList item : mApplication.mBillList)
						item.isChoose = false;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						OnValueRefresh(mApplication.mBillList);
					}

				}
			} else if (act.contains(DefPublic.BROADCAST_LISTS_REFLASH)) {
				if (adapter != null) {
					// The adapter is set again and given the shared list so the view shows entries
					// that another screen has added or removed.
					mListView.setAdapter(adapter);
					adapter.setDataList(mApplication.mBillList);
				}

				if (mApplication != null && mApplication.mBillList != null
						&& mApplication.mBillList.size() > 0) {
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.GONE);
				} else {
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.VISIBLE);
				}
				// Called whatever the list size; OnValueRefresh skips only a null list.
				OnValueRefresh(mApplication.mBillList);
			}
		}
	};

	private MyMenu main_title;


	private void initViews(View v) {

		// The cast requires the host to be MainActivity; the request queue and the application
		// object both come from it.
		MainActivity firstAct = (MainActivity) getActivity();
		mImageLoader = ((MyApplication) firstAct.getApplication()).mImageLoader;
		mQueue = firstAct.mQueue;
		mApplication = firstAct.mApplication;

		sell_txt = (TextView) v.findViewById(R.id.sell_txt);
		sell_bt = (TextView) v.findViewById(R.id.sell_bt);
		sell_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// count reflects the last OnValueRefresh call, so totals must be current before
				// this check.
				if (count <= 0) {
					Tools.myToast(getActivity(), R.drawable.icon_toast_close, "请选择要夺宝的商品", Toast.LENGTH_SHORT);
				} else {
					// A missing user or a missing token both count as logged out and show the
					// login prompt instead of checkout.
					if (DefPublic.UserInfo == null
							|| DefPublic.UserInfo.token == null) {
						MboxDialog.Builder dialog = new MboxDialog.Builder(
								getActivity());
						dialog.setTitle("提示");
						dialog.setMessage("您尚未登录");
						dialog.setLeftBtn("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();

							}
						});
						dialog.setRightBtn("去登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								Bundle bundle = new Bundle();

								Tools.refreshTo(getActivity(),
										loginAct.class, bundle);
							}
						});
						MboxDialog mdialog = dialog.create();
						mdialog.show();
					} else {
						Bundle bundle = new Bundle();
						// Cleared first so that repeated clicks do not add the same entries twice.
						mDataList.clear();
						for (int i = 0; i < mApplication.mBillList.size(); i++) {
							goodsList goodsl = mApplication.mBillList.get(i);
							if (goodsl.isChoose) {
								balance_item bitem = new balance_item();
								bitem.title = goodsl.title;
								// buySum and priceSum both take the entry's myCaluclateVal, the
								// same value OnValueRefresh adds to the total.
								bitem.buySum = goodsl.myCaluclateVal;
								bitem.goodsId = goodsl.goodsId;
								bitem.issue = goodsl.issue;
								bitem.priceSum = bitem.buySum;
								mDataList.add(bitem);
							}
						}
						bundle.putSerializable("datalist", mDataList);
						Tools.refreshTo((Activity) v.getContext(), balanceAct.class,
								bundle);
					}
				}
			}
		});


		main_title = (MyMenu) v.findViewById(R.id.main_title);
		// Opens collectListAct when logged in, otherwise shows the same login prompt as the
		// checkout button.
		main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DefPublic.UserInfo == null || DefPublic.UserInfo.token == null) {
					MboxDialog.Builder dialog = new MboxDialog.Builder(getActivity());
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
							Bundle bundle = new Bundle();
							Tools.refreshTo(getActivity(), loginAct.class, bundle);
						}
					});
					MboxDialog mdialog = dialog.create();
					mdialog.show();
				} else {
					Bundle bundle = new Bundle();
					Tools.refreshTo((Activity) v.getContext(), collectListAct.class, bundle);
				}

			}
		});

		mListView=(PullToRefreshSwipeMenuListView)v.findViewById(R.id.listview);
		// Pull-to-refresh is on and load-more is off, so paging is handled only by onRefresh here.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);

		// The empty view's own refresh gesture only stops its spinner; its btn returns to the
		// first fragment through onClick.
		all_nodata = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutEmptyView);
		all_nodata.findViewById(R.id.btn).setOnClickListener(this);
		all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				all_nodata.setRefreshing(false);
				all_nodata.setVisibility(View.VISIBLE);
			}
		});

		footView = inflater.inflate(R.layout.footview, null, false);
		footView.setVisibility(View.GONE);
		// The footer is added hidden and unselectable, so it takes no clicks.
		mListView.addFooterView(footView, null, false);
		mListView.setEmptyView(all_nodata);
		// Creates a single menu item, so index 0 in onMenuItemClick is always this delete button.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						getActivity());
				openItem.setBackground(getResources().getDrawable(R.drawable.bg_btn_redline_redface));
				// Converts 90 dp to pixels; at a density of 2.0 this gives 180 px.
				openItem.setWidth(dp2px(90));
				openItem.setTitle("删除");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);

			}
		};

		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(this);
		mListView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		// The adapter shares mApplication.mBillList, so removing from that list and calling
		// notifyDataSetChanged updates the rows.
		adapter = new SwipeAdapter(getActivity(),mImageLoader,
				mApplication.mBillList,
				new SwipeAdapter.IOnItemRightClickListener() {

					@Override
					public void onRightClick(View v, int position) {
						// Same removal path as onMenuItemClick: remove, redraw, save, recompute
						// totals, then broadcast.
						mApplication.mBillList.remove(position);
						adapter.notifyDataSetChanged();
						mApplication.cacheBillListCache();
						OnValueRefresh(mApplication.mBillList);
						Intent intent = new Intent();
						intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
						intent.putExtra("goto", "list_num_listFragment");
						getActivity().sendBroadcast(intent);


					}
				});
		adapter.setOnValueChangeListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

			}
		});
		// Cached values are shown and totalled at once; the request then refreshes them when
		// netHandler merges the response.
		JSONArray postjson = new JSONArray();
		if (mApplication.mBillList != null && mApplication.mBillList.size() > 0) {
			try {
				for (goodsList item : mApplication.mBillList) {
					JSONObject obj = new JSONObject();
					obj.put("goodsId", item.goodsId);
					postjson.put(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
			shoppingList(getActivity(), postjson);
		}
		OnValueRefresh(mApplication.mBillList);

		// No null check on mBillList here, unlike the other callers, so the list must already
		// exist.
		if (mApplication.mBillList.size() > 0) {
			all_nodata.setRefreshing(false);
			all_nodata.setVisibility(View.GONE);
		} else {
			all_nodata.setRefreshing(false);
			all_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The reply goes to netHandler, which uses the "/shoppingList" part of the request URL to pick
	 * the merge branch.
	 */
	private void shoppingList(Context context, JSONArray goodsList) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				mainrouter.shoppingList(goodsList), netHandler);
		mQueue.add(postReq.getReq());
	}

	@Override
	public void OnValueRefresh(Object dataList) {
		count = 0;
		int num = 0;
		List<goodsList> dataL = (List<goodsList>) dataList;
		if (dataList != null) {
			for (int i = 0; i < dataL.size(); i++) {
				goodsList goodsl = dataL.get(i);
				if (goodsl.isChoose) {
					num += goodsl.myCaluclateVal;
					count += 1;
				}
			}
			MyTextParser textParser = new MyTextParser();
			// When the fragment is detached, count is still updated but the text is left as it
			// was.
			if (textParser == null || getActivity() == null)
				return;
			textParser.append("共选择" + count + "件奖品,总计", getActivity()
							.getResources().getDimensionPixelSize(R.dimen.txt_sp_14),
					getActivity().getResources().getColor(R.color.db_color_e));
			// The total is appended as its own segment so it takes the db_color_g colour while the
			// text around it uses db_color_e.
			textParser.append("" + num, getActivity()
							.getResources().getDimensionPixelSize(R.dimen.txt_sp_14),
					getActivity().getResources().getColor(R.color.db_color_g));
			textParser.append("夺呗币", getActivity()
							.getResources().getDimensionPixelSize(R.dimen.txt_sp_14),
					getActivity().getResources().getColor(R.color.db_color_e));
			textParser.parse(sell_txt);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.backFirstFragment();
				break;
			default:
				break;
		}
	}


	/**
	 * Scales dp by the display density and truncates to an int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh() {

		JSONArray postjson = new JSONArray();
		if (mApplication.mBillList != null && mApplication.mBillList.size() > 0) {
			try {
				for (goodsList item : mApplication.mBillList) {
					JSONObject obj = new JSONObject();
					obj.put("goodsId", item.goodsId);
					postjson.put(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
			shoppingList(getActivity(), postjson);
		}

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// position indexes mBillList directly, so it must match the adapter's row order.
		goodsList list = mApplication.mBillList.get(position);
		switch (index) {
			case 0:
				// Example: deleting position 1 of three entries leaves two, and the total drops by
				// that entry's value if it was checked.
				mApplication.mBillList.remove(position);
				adapter.notifyDataSetChanged();
				mApplication.cacheBillListCache();
				OnValueRefresh(mApplication.mBillList);
				Intent intent = new Intent();
				intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
				intent.putExtra("goto", "list_num_listFragment");
				getActivity().sendBroadcast(intent);



				break;
		}
	}

}
