/*
 * Shows the signed-in user's purchase records as a paged pull-to-refresh list and keeps the rows
 * up to date. Pages are requested through the request queue borrowed from MainActivity, and every
 * response, from any of the four request kinds, lands in one NetHandler that branches on the URL
 * path. The paging state is shared by the scroll listener, the refresh paths, onResume and the
 * handler: curpagen is the next page to ask for, pagenumber is the server's page count, and
 * canRefresh is false while a request is in flight. Broadcasts for draw results, login and logout,
 * and countdown ends reported by the adapter, patch or reload the same backing list in place.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.goodsOpen;
import Model.duobao.userBuyItem;
import Model.duobao.userBuyRecords;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;
import com.valsafen.db.commo.iCountDownEvent;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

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

/**
 * 购买记录Fragment
 */
public class RecordFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener, RecordAdapter.OnSeeLuckyNumClick, iCountDownEvent,
        PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Set in onCreate and set again in initViews; the copy from initViews is the one used to
     * inflate the footer.
     */
    private LayoutInflater inflater;
    private PullToRefreshSwipeMenuListView recordFreshView;
    /**
     * Empty-state panel with its own swipe refresh; after the first page arrives it is also
     * installed as the list's empty view.
     */
    private SwipeRefreshLayout all_nodata;
    /**
     * The same list instance is handed to the adapter, so it is cleared and appended in place and
     * the adapter is told afterwards.
     */
    private ArrayList<userBuyItem> m_records;
    private RecordAdapter recordAdapter;
    private int offset = 0;
    private int length = 20;
    /**
     * 1 when the page at curpagen still exists on the server, else 0; the scroll listener only
     * loads more when it is 1.
     */
    private int hasNextPage = 0;
    /**
     * Guard against overlapping list requests: set false when a request is sent and set true again
     * by both success and error of any response.
     */
    private boolean canRefresh = true;
    /**
     * In the shown code this is only ever reset to false; while true, onResume and onRefresh send
     * nothing.
     */
    private boolean hasOpenLongPress = false;
    private View footView;
    /**
     * Index of the last visible row, refreshed on every scroll and checked when scrolling stops.
     */
    private int lastItem = 0;
    private boolean hasParsed = false;
    /**
     * Page count reported by the last successful page; reset to 1 whenever a reload from page 1
     * starts.
     */
    private int pagenumber = 1;
    /**
     * One-based number of the next page to request; the success handler advances it after each
     * page it receives.
     */
    private int curpagen = 1;
    private int pagesize = DefPublic.PAGE_SIZE;
    private ImageLoader mImageLoader;
    public RequestQueue mQueue = null;
    private int recomLastItem = 0;
    /**
     * Kept from the row the user tapped so the lucky-number dialog can show them once the detail
     * response arrives.
     */
    private int winUserCode = 0;
    private String openTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only until initViews replaces it with LayoutInflater.from on the same activity.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // the container.
        View v = inflater.inflate(R.layout.record_fragment, null);
        initViews(v);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DefPublic.BROADCAST_GOODOPEN_FLASH);
        intentFilter.addAction(DefPublic.BROADCAST_LOGINOUT);
        intentFilter.addAction(DefPublic.BROADCAST_LOGININ);
        // Registered each time the view is built and unregistered only in onDestroy.
        getActivity().registerReceiver(mBroadcastRec, intentFilter);
        return v;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastRec);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
private void  initViews(View v){
    // The cast requires the host activity to be MainActivity; any other host fails here with a
    // ClassCastException.
    MainActivity firstAct = (MainActivity) getActivity();
    mImageLoader = firstAct.mImageLoader;
    // Every request method below adds to this queue, so none of them may run before initViews has
    // set it.
    mQueue = firstAct.mQueue;
    inflater = LayoutInflater.from(getActivity());
    m_records = new ArrayList<userBuyItem>();
    recordFreshView = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.recordFreshView);
    recordFreshView.setPullRefreshEnable(true);
    recordFreshView.setPullLoadEnable(true);
    recordFreshView.setXListViewListener(this);
    all_nodata = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutEmptyView);
    all_nodata.findViewById(R.id.btn).setOnClickListener(this);
    all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A swipe on the empty panel restarts from page 1; without a token it only stops the
            // spinner and keeps the panel visible.
            curpagen = 1;
            pagenumber = 1;
            if (DefPublic.UserInfo != null &&
                    DefPublic.UserInfo.token != null) {
                userBuyRecords(getActivity(), DefPublic.UserInfo.token, 0, "", curpagen, pagesize);
            } else {
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.VISIBLE);
            }
        }
    });
    footView = inflater.inflate(R.layout.footview, null, false);
    footView.setVisibility(View.GONE);
    // Added as not selectable with null data, so taps on the footer give a null item and are
    // ignored by the click listener.
    recordFreshView.addFooterView(footView, null, false);
    recordAdapter = new RecordAdapter(v.getContext(), mImageLoader, this, this);
    recordFreshView.setAdapter(recordAdapter);
    recordAdapter.setDataList(m_records);
        recordFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底部且有下一页时加载更多
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With 20 rows, first visible 12 and 9 visible, lastItem is 20, which reaches
                    // the count of 20 and allows a next-page request.
                    if (lastItem >= recordAdapter.getCount()) {
                        // hasNextPage is 1 only after a successful page whose advanced curpagen is
                        // still within pageCount, so no request is sent past the last page;
                        // canRefresh keeps a page on its way from being asked for again.
                        if (hasNextPage == 1 && canRefresh) {
                            if (DefPublic.UserInfo != null &&
                                    DefPublic.UserInfo.token != null) {
                                userBuyRecords(view.getContext(), DefPublic.UserInfo.token, 0, "", curpagen, pagesize);
                                canRefresh = false;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
    recordFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Read through the list's own adapter, which can include the footer row; the null
            // check skips that row.
            userBuyItem item = (userBuyItem) parent.getAdapter().getItem(position);
            if (item != null) {
                Intent intent = new Intent(getActivity(), ProductDeitActivty.class);
                intent.putExtra("goodsId", item.goodsId);
                intent.putExtra("issue", item.issue);
                view.getContext().startActivity(intent);
            }
        }
    });
    // Initial load; canRefresh is cleared first so the onResume that follows creation does not
    // send the same page a second time.
    if (DefPublic.UserInfo != null &&
            DefPublic.UserInfo.token != null) {
        canRefresh = false;
        userBuyRecords(getActivity(), DefPublic.UserInfo.token, 0, "", curpagen, pagesize);
    } else if (m_records.size() > 0) {
        all_nodata.setRefreshing(false);
        all_nodata.setVisibility(View.GONE);
    } else {
        all_nodata.setRefreshing(false);
        all_nodata.setVisibility(View.VISIBLE);
    }
}

    /**
     * Shared callback for all four request kinds; each branch is chosen by a substring of the
     * request URL.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean bean, String response) {
            // Reset before any branching, so each successful response, including detail and draw
            // responses, unblocks the next list request.
            canRefresh = true;
            hasOpenLongPress = false;
            recordFreshView.stopRefresh();
            recordFreshView.stopLoadMore();
            if (bean.getUrl().contains("/userBuyRecords")) {
                userBuyRecords data = GsonUtils.gsonElement2Bean(response, "data", userBuyRecords.class);
                if (data != null) {
                    // Page 1 replaces the list instead of appending, which makes a refresh or
                    // login show only fresh rows.
                    if (curpagen == 1) {
                        m_records.clear();
                        if (recordFreshView != null && recordFreshView.getEmptyView() == null) {
                            recordFreshView.setEmptyView(all_nodata);
                        }
                    }
                    // Advanced before the page check below: with pageCount 3, after page 1
                    // curpagen is 2, which is at most 3, so the footer shows; after page 3 it is 4
                    // and paging stops.
                    curpagen++;
                    m_records.addAll(data.joinRecordList);
                    recordAdapter.setDataList(m_records);

                }
                // With no rows the login button is hidden and the no-records text shown, since a
                // signed-in request reached this point.
                if (m_records.size() > 0) {
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.GONE);
                } else {
                    all_nodata.findViewById(R.id.btn).setVisibility(View.GONE);
                    ((TextView) all_nodata.findViewById(R.id.info)).setText("您还没有夺呗记录");
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.VISIBLE);
                }
                // When the data cannot be parsed the previous page count is kept, so curpagen,
                // already unchanged, is compared against it.
                if (data != null) {
                    pagenumber = data.pageCount;
                }
                if (curpagen <= pagenumber) {
                    footView.setVisibility(View.VISIBLE);
                    hasNextPage = 1;
                } else {
                    footView.setVisibility(View.GONE);
                    hasNextPage = 0;
                }
            } else if (bean.getUrl().contains("/getDetails")) {
                // Each number in the "data" array is read with getInt and turned into text for the
                // dialog.
                List<String> luckylist = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        long luck = jsonArray.getInt(i);
                        luckylist.add(luck + "");
                    }
                    // Uses the winner code and time stored by Click before the request was sent.
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(), luckylist, winUserCode, openTime);
                    dialog.setLeftBtn("完善资料", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (bean.getUrl().contains("/getOrderDetail")) {
                // Same parsing and dialog as the getDetails branch; Click is the caller in the
                // shown code that sends this request.
                List<String> luckylist = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        long luck = jsonArray.getInt(i);
                        luckylist.add(luck + "");
                    }
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(), luckylist, winUserCode, openTime);
                    dialog.setLeftBtn("完善资料", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (bean.getUrl().contains("/goodsOpen")) {
                goodsOpen data = GsonUtils.gsonElement2Bean(response, "data", goodsOpen.class);
                // The request body is cast without a check; here it only needs to be non-null.
                Map<String, String> body = (Map<String, String>) bean.getBody();
                if (data != null && body != null) {
                    int goodsId = data.schema.goodsId;
                    int issue = data.schema.issue;
                    // Only the first row with the same goods id and issue is updated, and the
                    // method returns right after refreshing the adapter.
                    for (int i = 0; i < m_records.size(); i++) {
                        userBuyItem ubItem = m_records.get(i);
                        if (ubItem.goodsId == goodsId && ubItem.issue == issue) {
                            ubItem.isWin = data.schema.isWin;
                            ubItem.status = data.schema.status;
                            ubItem.winUserCode = data.schema.winUserCode;
                            ubItem.openTime = data.schema.openTime;
                            ubItem.winUserJoins = data.schema.winUserJoins;
                            ubItem.statusDesc = data.schema.statusDesc;
                            recordAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                } else {
                    return;
                }

            }


        }

        @Override
        public void error(RequestBean bean, String error, int code) {
            // Same unblocking as in success, so a failed request never leaves canRefresh stuck at
            // false.
            canRefresh = true;
            hasOpenLongPress = false;
            recordFreshView.stopRefresh();
            recordFreshView.stopLoadMore();
            if (bean.getUrl().contains("/userBuyRecords")) {
                if (m_records.size() > 0) {
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.GONE);
                } else if (code != 404) {
                    all_nodata.findViewById(R.id.btn).setVisibility(View.GONE);
                    ((TextView) all_nodata.findViewById(R.id.info)).setText("您还没有夺呗记录");
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.VISIBLE);
                } else {
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.VISIBLE);
                }
            } else if (bean.getUrl().contains("/goodsOpen")) {
                Map<String, String> body = (Map<String, String>) bean.getBody();

                if (body != null) {
                    // The goods id and issue are read back from the request's own body, since a
                    // failed response carries no draw data.
                    int goodsId = (int) Tools.decryptUrlLong(body, "goodsId");
                    int issue = (int) Tools.decryptUrlLong(body, "issue");
                    for (int i = 0; i < m_records.size(); i++) {
                        userBuyItem ubItem = m_records.get(i);
                        if (ubItem.goodsId == goodsId && ubItem.issue == issue) {
                            // The first matching row gets status 3 with a fixed message and the
                            // method returns, so the page-1 clearing below is skipped.
                            ubItem.status = 3;
                            ubItem.statusDesc = "福彩通讯异常";
                            recordAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
            // A failed first page still clears the list, and tells the adapter, so old rows are
            // not left on screen after a failed refresh or login.
            if (curpagen == 1) {
                m_records.clear();
                recordAdapter.notifyDataSetChanged();
                if (recordFreshView != null && recordFreshView.getEmptyView() == null) {
                    recordFreshView.setEmptyView(all_nodata);
                }
            }
        }
    };
    /**
     * Draw results update one row in place; logout empties everything; login reloads from page 1.
     */
    private BroadcastReceiver mBroadcastRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            // Actions are matched with contains rather than equals, so the order of these checks
            // decides which branch wins.
            if (act.contains(DefPublic.BROADCAST_GOODOPEN_FLASH)) {
                // The extra must hold a goodsOpen object; without it the broadcast is ignored.
                goodsOpen goods = (goodsOpen) intent.getSerializableExtra("opendata");
                if (goods != null) {
                    int goodsId = goods.schema.goodsId;
                    int issue = goods.schema.issue;
                    for (int i = 0; i < m_records.size(); i++) {
                        userBuyItem ubItem = m_records.get(i);
                        if (ubItem.goodsId == goodsId && ubItem.issue == issue) {
                            ubItem.status = goods.schema.status;
                            ubItem.winUserCode = goods.schema.winUserCode;
                            ubItem.openTime = goods.schema.openTime;
                            ubItem.winUserJoins = goods.schema.winUserJoins;
                            ubItem.statusDesc = goods.schema.statusDesc;
                            recordAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                } else {
                    return;
                }
            } else if (act.contains(DefPublic.BROADCAST_LOGINOUT)) {
                // Resets to page 1 so the next load after a later login replaces rather than
                // appends.
                curpagen = 1;
                if (m_records != null) {
                    m_records.clear();
                }
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
                if (all_nodata != null) {
                    if (m_records.size() > 0) {
                        all_nodata.setRefreshing(false);
                        all_nodata.setVisibility(View.GONE);
                    } else {
                        all_nodata.setRefreshing(false);
                        all_nodata.setVisibility(View.VISIBLE);
                    }
                }
                // Hiding the footer also stops scroll paging by clearing hasNextPage.
                if (footView != null) {
                    footView.setVisibility(View.GONE);
                    hasNextPage = 0;
                }
            } else if (act.contains(DefPublic.BROADCAST_LOGININ)) {
                if (DefPublic.UserInfo != null &&
                        DefPublic.UserInfo.token != null) {
                    // Blocks a second page-1 request from onResume or pull-to-refresh while this
                    // one is pending.
                    canRefresh = false;
                    curpagen = 1;
                    userBuyRecords(getActivity(), DefPublic.UserInfo.token, 0, "", curpagen, pagesize);
                }
            }
        }
    };

    /**
     * Every caller passes status 0 and an empty user id, and only the page number changes; the
     * reply goes to netHandler.
     */
    private void userBuyRecords(Context context, String token, int status, String useriId, int pagen, int pages) {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.userBuyRecords(token, status,
                useriId, pagen, pages), netHandler);
        mQueue.add(postReq.getReq());

    }

    /**
     * Result is handled by the getDetails branch of netHandler, which shows the lucky-number
     * dialog.
     */
    private void getDetails(Context context, String goodsId, int issue, String userId) {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.getDetails(goodsId,
                issue, userId), netHandler);
        mQueue.add(postReq.getReq());

    }


    /**
     * Result is handled by the getOrderDetail branch of netHandler.
     */
    private void getOrderDetail(Context context, String ordeid) {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.getOrderDetail(ordeid), netHandler);
        mQueue.add(postReq.getReq());
    }
    /**
     * Result goes to the goodsOpen branches: success copies draw data into the row, failure marks
     * it as a communication error.
     */
    private void goodsOpen(Context context, int goodsId, int issue, String token) {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.goodsOpen(goodsId, issue, token), netHandler);
        mQueue.add(postReq.getReq());

    }

    /**
     * Redraws from the current list only; no request is sent.
     */
    public void setUpdata() {
        if (recordAdapter != null) {
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment reloads page 1 when nothing is pending; canRefresh stays false
        // afterwards even when no token exists and nothing was sent.
        if (!hasOpenLongPress) {
            if (canRefresh) {

                if (DefPublic.UserInfo != null &&
                        DefPublic.UserInfo.token != null) {
                    curpagen = 1;
                    pagenumber = 1;
                    userBuyRecords(getActivity(), DefPublic.UserInfo.token, 0, "", curpagen, pagesize);
                }
                canRefresh = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn: // 去登陆
                Bundle bundle = new Bundle();
                Tools.refreshTo(getActivity(), loginAct.class, bundle);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // When a request is pending the header is just stopped, so a pull never starts a second
        // overlapping load.
        if (!hasOpenLongPress && canRefresh) {
            if (footView != null) {
                footView.setVisibility(View.GONE);
            }
            curpagen = 1;
            pagenumber = 1;
            if (DefPublic.UserInfo != null &&
                    DefPublic.UserInfo.token != null) {
                userBuyRecords(getActivity(), DefPublic.UserInfo.token, 0, "", curpagen, pagesize);
            } else {
                // Without a token the list header and the empty panel's spinner are both stopped
                // and the panel is shown.
                recordFreshView.stopRefresh();
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.VISIBLE);
            }
            canRefresh = false;
        } else {
            recordFreshView.stopRefresh();
        }
    }

    /**
     * Left empty because loading more is driven by the scroll listener when scrolling stops at the
     * bottom.
     */
    @Override
    public void onLoadMore() {
    }


    @Override
    public void Click(Object obj) {
        if (obj != null) {
            userBuyItem data = (userBuyItem) obj;
            winUserCode = data.winUserCode;
            openTime = data.buyTime;
            getOrderDetail(getActivity(), data.orderId);
        }
    }

    @Override
    public void OnTimeEnd(Object sender, Object obj) {
//倒计时结束,开奖请求

        userBuyItem item = (userBuyItem) ((CountdownView) sender).getObj();
        if (DefPublic.UserInfo != null &&
                DefPublic.UserInfo.token != null) {
            goodsOpen(getActivity(), item.goodsId, item.issue, DefPublic.UserInfo.token);
        }
    }

}
