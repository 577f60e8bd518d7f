/*
 * Shows the signed-in user's purchase records in a pull-to-refresh list that pages through server
 * results and reacts to events on each row. initViews sets up the list, an empty-state
 * SwipeRefreshLayout and a footer, then requests page 1. Refresh gestures and scrolling to the
 * bottom send more page requests through userBuyRecords. Every request goes onto the Volley queue
 * borrowed from MyRecordActivity, and every reply comes back to the single netHandler. That
 * handler branches on the request URL to fill the list, show a lucky-number dialog or update a row
 * after a draw result. canRefresh, curpagen, pagenumber and hasNextPage are shared between the
 * request senders and that handler.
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
import com.valsafen.db.MyApplication;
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

/**
 * The listener interfaces are served by onClick (the empty-state button), onRefresh and onLoadMore
 * (list gestures), Click (lucky-number taps) and OnTimeEnd (a countdown reaching zero).
 */
public class AllFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener, RecordAdapter.OnSeeLuckyNumClick,
        iCountDownEvent, PullToRefreshSwipeMenuListView.IXListViewListener {
    private PullToRefreshSwipeMenuListView progressFreshView;
    private ProgressAdapter ProgressAdp;
    /**
     * The single list instance given to the adapter; it is cleared and appended in place, so the
     * adapter only needs a notify or setDataList call to see changes.
     */
    private ArrayList<userBuyItem> m_ProgressList;
    /**
     * Empty-state container shown instead of the list when there are no rows; it has its own
     * swipe-refresh and a button that leaves for the main screen.
     */
    private SwipeRefreshLayout all_nodata;
    private int offset = 0;
    private int length = 20;
    private LayoutInflater inflater;
    private View footView;
    /**
     * Set to 1 when the last page reply showed that more pages exist; the scroll listener loads
     * more only in that case.
     */
    private int hasNextPage = 0;
    //控制请求回来之前不能进行刷新操作
    private boolean canRefresh = true;
    //控制是否加载完成又点击了查看幸运号码
    private boolean hasOpenLongPress = false;
    /**
     * Position of the last visible data row, updated on every scroll and compared with the adapter
     * count to detect the bottom.
     */
    private int lastItem = 0;
    private boolean hasParsed = false;
    /**
     * Reset to 1 before a refresh, then overwritten with the server's pageCount once a reply
     * arrives.
     */
    private int pagenumber = 1;
    /**
     * Next page to request; it moves forward by one only when a reply actually carries a record
     * list.
     */
    private int curpagen = 1;
    private int pagesize = DefPublic.PAGE_SIZE;

    //获取图片用
    private ImageLoader mImageLoader;
    public RequestQueue mQueue = null;
    private MyApplication mApplication;
    /**
     * winUserCode and openTime are saved by Click and read later when the order-detail reply
     * builds the dialog, because that reply carries only the numbers.
     */
    private int winUserCode = 0;
    private String openTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This inflater is replaced in initViews with one built from the activity.
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, and initViews runs before returning, so the page 1 request
        // starts while the view is being built.
        View v = inflater.inflate(R.layout.my_record_progress_fragment, null);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View v) {
        // The host must be a MyRecordActivity, because the image loader and request queue are
        // taken from it; any other host makes this cast throw.
        MyRecordActivity firstAct = (MyRecordActivity) getActivity();
        mImageLoader = firstAct.mImageLoader;
        mQueue = firstAct.mQueue;
        mApplication = (MyApplication) firstAct.getApplication();
        m_ProgressList = new ArrayList<userBuyItem>();
        progressFreshView = (PullToRefreshSwipeMenuListView) v
                .findViewById(R.id.progressFreshView);
        progressFreshView.setPullRefreshEnable(true);
        progressFreshView.setPullLoadEnable(true);
        progressFreshView.setXListViewListener(this);
        all_nodata = (SwipeRefreshLayout) v
                .findViewById(R.id.swipeRefreshLayoutEmptyView);
        all_nodata.findViewById(R.id.btn).setOnClickListener(this);
        all_nodata
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pulling the empty view restarts paging at page 1 and fetches it only
                        // when a login token exists.
                        curpagen = 1;
                        pagenumber = 1;
                        if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null){
                            userBuyRecords(getActivity(),
                                    DefPublic.UserInfo.token, pagenumber, pagesize);
                        }
                        canRefresh=false;
                    }
                });
        inflater = LayoutInflater.from(getActivity());
        // The footer is added as non-selectable with no data and stays hidden until a reply
        // reports further pages.
        footView = inflater.inflate(R.layout.footview, null, false);
        footView.setVisibility(View.GONE);
        progressFreshView.addFooterView(footView, null, false);

        ProgressAdp = new ProgressAdapter(v.getContext(), mImageLoader, this,this);
        progressFreshView.setAdapter(ProgressAdp);
        // The adapter holds the same list object that the reply handler later clears and fills.
        ProgressAdp.setDataList(m_ProgressList);

        progressFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more is triggered only when scrolling stops at or past the last row and
                // another page is known to exist. Example: 20 rows loaded, lastItem 20 >= count 20
                // with hasNextPage 1 fetches page curpagen. canRefresh stays false until that reply
                // or error, so the same page is not asked for twice.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItem >= ProgressAdp.getCount()
                        && hasNextPage == 1 && canRefresh) {
                    //拉取数据
                    userBuyRecords(view.getContext(),
                            DefPublic.UserInfo.token, curpagen, pagesize);
                    canRefresh=false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //-1 因为有底部的布局占据了一个位置
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
        progressFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter, which may wrap ProgressAdapter
                // because a footer is attached; the null check skips positions that have no item.
                userBuyItem item = (userBuyItem) parent.getAdapter().getItem(position);
                if (item!=null){
                    //不管是已揭晓
                    //还是倒计时来到0
                    Intent intent = new Intent(getActivity(),
                            ProductDeitActivty.class); //调整到商品详情页里
                    // The details screen is opened with the goods id and issue of the tapped
                    // record.
                    intent.putExtra("goodsId",item.goodsId);
                    intent.putExtra("issue",item.issue);
                    view.getContext().startActivity(intent);
                }

            }
        });

        // The first page is fetched only for a signed-in user; otherwise the list stays empty.
        if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null){
            userBuyRecords(v.getContext(), DefPublic.UserInfo.token, pagenumber, pagesize);
        }
    }

    /**
     * Builds the record-list request with fixed 0 and empty-string arguments and queues it; the
     * reply is matched in netHandler by the "/userBuyRecords" URL.
     */
    private void userBuyRecords(Context context, String token, int pageNum, int pageSize) {
        mainRouter mainrouter = new mainRouter(context);
        RequestBean request = mainrouter.userBuyRecords(token, 0, "", pageNum, pageSize);
        NormalPostRequest postReq = new NormalPostRequest(request, netHandler);
        mQueue.add(postReq.getReq());


    }

    /**
     * Queues a details request; its reply is handled in the "/getDetails" branch of netHandler.
     */
    private void getDetails(Context context, String goodsId, int issue, String userId) {
        mainRouter mainrouter = new mainRouter(context);
        RequestBean request = mainrouter.getDetails(goodsId, issue, userId);
        NormalPostRequest postReq = new NormalPostRequest(request, netHandler);
        mQueue.add(postReq.getReq());
    }

    /**
     * Asks the server for the draw result of one goods issue; success updates the matching row and
     * failure marks it with an error status.
     */
    private void goodsOpen(Context context, int goodsId, int issue, String token) {
        mainRouter mainrouter = new mainRouter(context);
        RequestBean request = mainrouter.goodsOpen(goodsId, issue, token);
        NormalPostRequest postReq = new NormalPostRequest(request, netHandler);
        mQueue.add(postReq.getReq());
    }

    /**
     * Queues an order-detail request whose reply opens the lucky-number dialog.
     */
    private void getOrderDetail(Context context, String ordeid) {
        mainRouter mainrouter = new mainRouter(context);
        RequestBean request = mainrouter.getOrderDetail(ordeid);
        NormalPostRequest postReq = new NormalPostRequest(request, netHandler);
        mQueue.add(postReq.getReq());
    }

    /**
     * One handler serves all four request kinds. Both callbacks first close the progress dialog,
     * set canRefresh back to true and stop the list's refresh and load animations, so any reply or
     * failure unblocks the next page request.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void error(RequestBean bean, String error,int errorCode) {
            closeProgressDialog();
            canRefresh = true;
            hasOpenLongPress = false;
            progressFreshView.stopRefresh();
            progressFreshView.stopLoadMore();
            // The empty view is hidden when rows are held; otherwise it is shown and its refresh
            // spinner is stopped.
            if (m_ProgressList.size() > 0) {
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.GONE);
            } else {
                // A 404 leaves the empty view's existing text as it is.
                if (errorCode!=404) {
                    TextView tv = (TextView) all_nodata.findViewById(R.id.info);
                    tv.setText("暂无全部数据");
                }
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.VISIBLE);
            }
            // A failure while on page 1 also empties the list; the rows-present check above ran
            // before this clear, so the adapter is told and the empty view shown here.
            if (curpagen == 1) {
                m_ProgressList.clear();
                if (progressFreshView != null && progressFreshView.getEmptyView() == null)
                    progressFreshView.setEmptyView(all_nodata);
                ProgressAdp.notifyDataSetChanged();
                ((TextView) all_nodata.findViewById(R.id.info)).setText("暂无全部数据");
                all_nodata.setVisibility(View.VISIBLE);
            }
            // For a failed draw-result request, goodsId and issue are read back from the request
            // body. Only goodsId is compared with the rows, and the first match gets status 3 and
            // a communication-error description.
            if (bean.getUrl().contains("/goodsOpen")){
                Map<String, String> body = (Map<String, String>) bean.getBody();
                if (body != null) {
                    int goodsId = (int) Tools.decryptUrlLong(body, "goodsId");
                    int issue = (int) Tools.decryptUrlLong(body, "issue");
                    for (int j = 0; j < m_ProgressList.size(); j++) {
                        userBuyItem ubItem = m_ProgressList.get(j);
                        if (ubItem.goodsId == goodsId) {
                            ubItem.status = 3;
                            ubItem.statusDesc = "福彩通讯异常";
                            ProgressAdp.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void success(RequestBean bean, String response) {
            closeProgressDialog();
            canRefresh = true;
            hasOpenLongPress = false;
            progressFreshView.stopRefresh();
            progressFreshView.stopLoadMore();
            // Page replies are parsed from the "data" element; a null result or missing list
            // leaves the rows and curpagen unchanged.
            if (bean.getUrl().contains("/userBuyRecords")) {
                userBuyRecords result = GsonUtils.gsonElement2Bean(response, "data", userBuyRecords.class);

                if (result != null && result.joinRecordList != null) {
                    // Page 1 replaces the rows and attaches the empty view the first time; later
                    // pages append.
                    if (curpagen == 1) {
                        m_ProgressList.clear();
                        if (progressFreshView != null && progressFreshView.getEmptyView() == null)
                            progressFreshView.setEmptyView(all_nodata);
                    }
                    curpagen++;
                    m_ProgressList.addAll(result.joinRecordList);
                    ProgressAdp.setDataList(m_ProgressList);
                }
                if (m_ProgressList.size() > 0) {
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.GONE);
                } else {
                    TextView tv = (TextView) all_nodata.findViewById(R.id.info);
                    tv.setText("暂无全部数据");

                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.VISIBLE);
                }

                // Example: pageCount 3 after page 1 gives curpagen 2 <= 3, so the footer shows and
                // hasNextPage is 1. After page 3, curpagen is 4 > 3, so both are cleared. A null
                // result sets pagenumber to 0 and so reports no next page.
                pagenumber = result != null ? result.pageCount : 0;
                if (curpagen <= pagenumber) {
                    footView.setVisibility(View.VISIBLE);
                    hasNextPage = 1;
                } else {
                    footView.setVisibility(View.GONE);
                    hasNextPage = 0;
                }
            } else if (bean.getUrl().contains("/getDetails")) {
                List<String> luckylist = new ArrayList<>();
                try {
                    JSONObject resp = new JSONObject(response);
                    JSONArray data = resp.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Each entry is read as an int and then widened to long.
                        long luck = data.getInt(i);
                        luckylist.add(luck + "");
                    }
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(), luckylist, winUserCode, openTime);
                    dialog.setLeftBtn("完善资料", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (bean.getUrl().contains("/getOrderDetail")) {
                List<String> luckylist = new ArrayList<>();
                try {
                    JSONObject resp = new JSONObject(response);
                    JSONArray data = resp.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        long luck = data.getInt(i);
                        luckylist.add(luck + "");
                    }
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(), luckylist, winUserCode, openTime);
                    dialog.setLeftBtn("完善资料", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bean.getUrl().contains("/goodsOpen")) {
                goodsOpen result = GsonUtils.gsonElement2Bean(response, "data", goodsOpen.class);
                if (result != null) {
                    Map<String, String> body = (Map<String, String>) bean.getBody();
                    if (body != null) {
                        Intent intent = new Intent();
                        // The draw result is broadcast first, so listeners outside this list also
                        // get it.
                        intent.setAction(DefPublic.BROADCAST_GOODOPEN_FLASH);
                        intent.putExtra("opendata", result);
                        getActivity().sendBroadcast(intent);

                        int goodsId = result.schema.goodsId;
                        int issue = result.schema.issue;
                        //更改状态 后刷局部
                        for (int i = 0; i < m_ProgressList.size(); i++) {
                            userBuyItem ubItem = m_ProgressList.get(i);
                            if (ubItem.goodsId == goodsId && ubItem.issue == issue) {
                                ubItem.status = result.schema.status;
                                ubItem.winUserCode = result.schema.winUserCode;
                                ubItem.openTime = result.schema.openTime;
                                ubItem.winUserJoins = result.schema.winUserJoins;
                                ubItem.statusDesc = result.schema.statusDesc;
                                ProgressAdp.notifyDataSetChanged();
                                break;
                            }
                        }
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
        // Only the empty-state button is handled here.
        switch (v.getId()) {
            case R.id.btn:
                // Two BROADCAST_ACTIVITY_GOTO broadcasts with different goto targets are sent, and
                // then the host activity is finished.
                Intent intent = new Intent();
                intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
                intent.putExtra("goto", "DuoBaoFragment"); //调整到夺宝页里
                getActivity().sendBroadcast(intent);
                //调整到主界面
                Intent intent2 = new Intent();
                intent2.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
                intent2.putExtra("goto", "MainActivityToDuoBaoFragment"); //调整到夺宝页里
                getActivity().sendBroadcast(intent2);

                getActivity().finish();

                break;
        }
    }


    @Override
    public void onRefresh() {
        //刷新即重新http请求数据
        if (!hasOpenLongPress && canRefresh) {
            curpagen = 1;
            pagenumber = 1;
            if (footView!=null) {
                footView.setVisibility(View.GONE);
            }
            if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null){
                userBuyRecords(getActivity(), DefPublic.UserInfo.token, pagenumber, pagesize);
            }
            canRefresh=false;
        }
    }

    /**
     * Loading more pages is driven by the scroll listener in initViews instead of this callback.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * @param obj 当点击查看幸运号码时的事件接收
     */
    @Override
    public void Click(Object obj) {
        // obj must be a userBuyItem. When openTime is null, its buyTime is shown instead, and the
        // dialog appears only when the order-detail reply arrives.
        if (obj != null) {
            userBuyItem data = (userBuyItem) obj;
            winUserCode = data.winUserCode;
            openTime = data.openTime;
            if (data.openTime == null) {
                openTime = data.buyTime;
            }
            //请求订单详情
            getOrderDetail(getActivity(), data.orderId);
        }

    }

    /**
     * @param countdownView 当倒计时跑到0的时候调用
     */
    @Override
    public void OnTimeEnd(Object countdownView, Object other) {
        // countdownView must be a CountdownView whose attached object is a userBuyItem. When its
        // timer reaches zero, the draw result for that goods issue is requested if a token exists.
        userBuyItem item = (userBuyItem) ((CountdownView) countdownView).getObj();
        if (DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
            goodsOpen(getActivity(), item.goodsId, item.issue, DefPublic.UserInfo.token);
        }

    }
}
