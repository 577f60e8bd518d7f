/*
 * Shows the signed-in user's purchase records in a pull-to-refresh list, fetched page by page
 * through the app's shared Volley queue. Every request goes through one NetHandler, whose success
 * method picks a branch by a substring of the request URL. Paging state is held in curpagen,
 * pagenumber, hasNextPage and canRefresh. A pull or the empty view's swipe resets to page one,
 * stopping a scroll at the end fetches curpagen, and each page that arrives advances curpagen.
 * Tapping a row's lucky-number text stores the record's winner code and time, then fetches order
 * details that the handler shows in a dialog.
 */
package com.valsafen.db.main.my.MyWinRecord;

import Model.duobao.userBuyItem;
import Model.duobao.userBuyRecords;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.valsafen.db.main.duobao.RecordAdapter;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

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

import widget.TitleMenu.MyMenu;
import widget.dialog.MboxDialog;
import widget.dialog.MboxLuckyDialog;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class MyWinRecordActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, RecordAdapter.OnSeeLuckyNumClick, PullToRefreshSwipeMenuListView.IXListViewListener {
    
    private PullToRefreshSwipeMenuListView myWinFreshView;
    /**
     * Backing list handed to the adapter by reference: page one replaces its contents and later
     * pages append, so the adapter sees each change on its next notify.
     */
    private ArrayList<userBuyItem> m_myWinList;
    
    private MyWinRecordAdapter myWinAdp;
    private View footView;
    private LayoutInflater inflater;
    private int offset = 0;
    
    private int length = 20;
    /**
     * 1 while the last reply showed more pages remain (curpagen <= pagenumber), else 0; the scroll
     * listener reads it before loading.
     */
    private int hasNextPage = 0;
    /**
     * Cleared while a pull refresh or a next page is in flight and set again by success or error.
     * This keeps repeated pulls or scrolls from queuing duplicate page requests.
     */
    private boolean canRefresh = true;
    /**
     * Checked by onRefresh together with canRefresh; both network callbacks reset it to false.
     */
    private boolean hasOpenLongPress = false;
    /**
     * Index of the last visible row, updated on every scroll and compared with the adapter count
     * once scrolling stops.
     */
    private int lastItem = 0;
    private boolean hasParsed = false;
    /**
     * Total page count from the last reply; a refresh resets it to 1 and then sends it as the page
     * number, so a refresh always asks for page one.
     */
    private int pagenumber = 1;
    /**
     * Next page to request: it starts at 1 and goes up by one after each page arrives, so after
     * page 1 it is 2.
     */
    private int curpagen = 1;
    private int pagesize = DefPublic.PAGE_SIZE;
    
    MyApplication mApplication;
    public RequestQueue mQueue = null;
    private ImageLoader mImageLoader;
    
    private SwipeRefreshLayout all_nodata;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActionBarSupportNavigateUp();
        setContentView(R.layout.my_win_record_act);
        initViews();
    }
    
    /**
     * Wires the views, listeners and adapter, then requests page one only if a user token is
     * present; without one no request is made here.
     */
    private void initViews()
    {
        // Reuses the application's image loader and request queue, so every request from this
        // screen shares the app-wide Volley queue.
        mApplication = (MyApplication) this.getApplication();
        mImageLoader = mApplication.mImageLoader;
        mQueue = mApplication.mQueue;
        
        MyMenu main_title = (MyMenu) this.findViewById(R.id.main_title);
        main_title.setOn_back_ly(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        m_myWinList = new ArrayList<userBuyItem>();
        
        myWinFreshView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.myWinFreshView);
        
        myWinFreshView.setPullRefreshEnable(true);
        myWinFreshView.setPullLoadEnable(true);
        myWinFreshView.setXListViewListener(this);
        
        // The empty view is a SwipeRefreshLayout, so the user can still pull to reload when there
        // are no rows.
        all_nodata = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutEmptyView);
        all_nodata.findViewById(R.id.btn).setOnClickListener(this);
        all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh()
            {
                // Same reset as onRefresh but without its canRefresh check; the page sent is
                // pagenumber, which is 1 at this point.
                hasParsed = false;
                curpagen = 1;
                pagenumber = 1;
                if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
                    userBuyRecords(MyWinRecordActivity.this, DefPublic.UserInfo.token, 3, "", pagenumber, pagesize);
                }
                canRefresh = false;
                
            }
        });
        
        inflater = LayoutInflater.from(this);
        // The footer stays hidden until a reply shows that more pages exist; it is added as not
        // selectable.
        footView = inflater.inflate(R.layout.footview, null, false);
        footView.setVisibility(View.GONE);
        myWinFreshView.addFooterView(footView, null, false);
        
        // The adapter reports lucky-number taps back to this activity's Click.
        myWinAdp = new MyWinRecordAdapter(this, mImageLoader, this);
        myWinFreshView.setAdapter(myWinAdp);
        myWinAdp.setDataList(m_myWinList);
        
        myWinFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // load the next page once scrolling stops at the end of the list
                if (scrollState == SCROLL_STATE_IDLE && lastItem >= myWinAdp.getCount() && hasNextPage == 1 && canRefresh) {
                    // Requests curpagen, which the last success already moved past the page shown;
                    // canRefresh blocks a second request until this one returns.
                    userBuyRecords(view.getContext(), DefPublic.UserInfo.token, 3, "", curpagen, pagesize);
                    canRefresh = false;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Example: 20 rows, firstVisibleItem 12 and 10 visible give lastItem 21, which is
                // at least 20, so a stop here loads the next page if one exists.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
        
        myWinFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A null item, as for a position past the records, opens nothing.
                userBuyItem item = (userBuyItem) parent.getAdapter().getItem(position);
                if (item != null) {
                    Intent intent = new Intent(MyWinRecordActivity.this, ProductDeitActivty.class);
                    // The detail screen gets the record's goods id and issue.
                    intent.putExtra("goodsId", item.goodsId);
                    intent.putExtra("issue", item.issue);
                    view.getContext().startActivity(intent);
                }
            }
        });
        
        if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
            userBuyRecords(this, DefPublic.UserInfo.token, 3, "", curpagen, pagesize);
        }
    }
    
    /**
     * Builds the request URL through mainRouter and queues a POST whose reply goes to netHandler;
     * every caller in this file passes status 3 and an empty user id.
     */
    private void userBuyRecords(Context context, String token, int status, String useriId, int pageNum, int pageSize)
    {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.userBuyRecords(token, status, useriId, pageNum, pageSize), netHandler);
        mQueue.add(postReq.getReq());
    }
    
    /**
     * Shared by every request in this file; both callbacks first re-enable refreshing and stop the
     * list's refresh and load-more indicators.
     */
    private NetHandler netHandler = new NetHandler() {
        
        @Override
        public void success(RequestBean bean, String response)
        {
            canRefresh = true;
            hasOpenLongPress = false;
            myWinFreshView.stopRefresh();
            myWinFreshView.stopLoadMore();
            // The reply kind is chosen by a substring of the request URL; a reply matching none of
            // the branches only stops the indicators.
            if (bean.getUrl().contains("/userWinRecords")) {
            }
            else if (bean.getUrl().contains("/getDetails")) {
                final List<String> luckylist = new ArrayList<String>();
                try {
                    
                    // Each entry of the data array is read as an int and kept as its decimal
                    // string, e.g. [100023, 100047] gives "100023" and "100047".
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        long luck = data.getInt(i);
                        luckylist.add(luck + "");
                    }
                    
                    // winUserCode and openTime hold whatever Click stored last, so they must be
                    // set before the detail request goes out.
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(MyWinRecordActivity.this, luckylist, winUserCode, openTime);
                    dialog.setLeftBtn("完善资料", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    MboxDialog mdialog = dialog.create();
                    mdialog.show();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (bean.getUrl().contains("/getOrderDetail")) {
                // Same parsing and dialog as the branch above; this is the reply to
                // getOrderDetail, which Click sends.
                final List<String> luckylist = new ArrayList<String>();
                try {
                    
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        long luck = data.getInt(i);
                        luckylist.add(luck + "");
                    }
                    
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(MyWinRecordActivity.this, luckylist, winUserCode, openTime);
                    dialog.setLeftBtn("完善资料", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    MboxDialog mdialog = dialog.create();
                    mdialog.show();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (bean.getUrl().contains("/userBuyRecords")) {
                // A null page or null record list leaves the rows unchanged, but the empty-view
                // and paging updates below still run.
                userBuyRecords data = GsonUtils.gsonElement2Bean(response, "data", userBuyRecords.class);
                if (data == null || data.joinRecordList == null) {
                    
                }
                else {
                    // Page one replaces the old rows, and the empty view is attached only the
                    // first time.
                    if (curpagen == 1) {
                        m_myWinList.clear();
                        if (myWinFreshView != null && myWinFreshView.getEmptyView() == null) {
                            myWinFreshView.setEmptyView(all_nodata);
                        }
                    }
                    // Advanced only when a page arrives, so after a failed or empty reply the next
                    // scroll asks for the same page again.
                    curpagen++;
                    m_myWinList.addAll(data.joinRecordList);
                    myWinAdp.setDataList(m_myWinList);
                }
                if (m_myWinList.size() > 0) {
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.GONE);
                }
                else {
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.VISIBLE);
                }
                // pageCount replaces pagenumber; when data is null the old value stays, which is 1
                // after a refresh.
                if (data != null) {
                    pagenumber = data.pageCount;
                }
                // Example: pageCount 3. After page 1 curpagen is 2, so hasNextPage becomes 1;
                // after page 3 it is 4, so the footer hides and scrolling stops loading.
                if (curpagen <= pagenumber) {
                    footView.setVisibility(View.VISIBLE);
                    hasNextPage = 1;
                }
                else {
                    footView.setVisibility(View.GONE);
                    hasNextPage = 0;
                }
                
            }
        }
        
        @Override
        public void error(RequestBean bean, String error)
        {
            canRefresh = true;
            hasOpenLongPress = false;
            myWinFreshView.stopRefresh();
            myWinFreshView.stopLoadMore();
            if (m_myWinList.size() > 0) {
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.GONE);
            }
            else {
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.VISIBLE);
            }
            // A failed first-page request empties the list. The visibility check above ran on the
            // size from before the clear, so the adapter is told and the empty view shown here.
            if (curpagen == 1) {
                m_myWinList.clear();
                if (myWinFreshView != null && myWinFreshView.getEmptyView() == null) {
                    myWinFreshView.setEmptyView(all_nodata);
                }
                myWinAdp.notifyDataSetChanged();
                all_nodata.setVisibility(View.VISIBLE);
            }
            
        }
    };
    /**
     * Set by Click from the tapped record and read when the lucky-number dialog is built.
     */
    private int winUserCode = 0;
    private String openTime = "";
    
    /**
     * Queues a detail request for a goods id and issue; its reply takes the /getDetails branch.
     */
    private void getDetails(Context context, String goodsId, int issue, String userId)
    {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.getDetails(goodsId, issue, userId), netHandler);
        mQueue.add(postReq.getReq());
    }
    
    /**
     * Queues an order-detail request; its reply takes the /getOrderDetail branch and opens the
     * lucky-number dialog.
     */
    private void getOrderDetail(Context context, String orderId)
    {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.getOrderDetail(orderId), netHandler);
        mQueue.add(postReq.getReq());
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            // The empty view's button sends two broadcasts with different goto targets and then
            // closes this screen.
            case R.id.btn: {
                Intent intent = new Intent();
                intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
                intent.putExtra("goto", "DuoBaoFragment");
                sendBroadcast(intent);
                Intent intent2 = new Intent();
                intent2.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
                intent2.putExtra("goto", "MainActivityToDuoBaoFragment");
                sendBroadcast(intent2);
                closeActivity();
                break;
            }
        }
    }
    
    /**
     * Pull-down refresh from the list, ignored while a request is pending; otherwise it resets
     * paging to page one and hides the footer until the reply tells whether more pages exist.
     */
    @Override
    public void onRefresh()
    {
        if (!hasOpenLongPress && canRefresh) {
            hasParsed = false;
            curpagen = 1;
            pagenumber = 1;
            if (footView != null) {
                footView.setVisibility(View.GONE);
            }
            if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
                userBuyRecords(this, DefPublic.UserInfo.token, 3, "", pagenumber, pagesize);
            }
            canRefresh = false;
        }
        
    }
    
    @Override
    public void onLoadMore()
    {
        
    }
    
    /**
     * Called by the adapter when a row's lucky-number text is tapped; openTime is filled from the
     * record's buyTime.
     */
    @Override
    public void Click(Object obj)
    {
        if (obj != null) {
            userBuyItem data = (userBuyItem) obj;
            this.winUserCode = data.winUserCode;
            this.openTime = data.buyTime;
            getOrderDetail(this, data.orderId);
        }
        
    }
}
