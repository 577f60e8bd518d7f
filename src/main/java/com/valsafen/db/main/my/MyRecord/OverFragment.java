/*
 * Shows the signed-in user's purchase records as a paged list fetched from the server. The first
 * page loads when the view is built, pulling on the list or on the empty view reloads page 1, and
 * scrolling to the footer asks for the next page. Every request goes to one shared netHandler,
 * which tells replies apart by URL path: record pages replace or extend m_ProgressList,
 * order-detail and details replies open a number dialog, and goodsOpen replies update the matching
 * row. canRefresh is false while a list request is pending, and both netHandler callbacks set it
 * back to true. ProgressAdapter calls back into Click from a row's "see" text and into OnTimeEnd
 * when a row's countdown ends.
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

public class OverFragment extends BaseFragment implements View.OnClickListener ,PullToRefreshBase.OnRefreshListener, RecordAdapter.OnSeeLuckyNumClick, iCountDownEvent, PullToRefreshSwipeMenuListView.IXListViewListener {

    private LayoutInflater inflater;
    private int offset = 0;
    private int length = 20;
    /**
     * 1 while more pages remain after the last reply; the scroll listener loads another page only
     * when it is 1.
     */
    private int hasNextPage = 0;

    private ProgressAdapter ProgressAdp;
    private PullToRefreshSwipeMenuListView progressFreshView;
    private ArrayList<userBuyItem> m_ProgressList;

    private View footView;
    /**
     * Guards against overlapping list requests: cleared just before a list request is sent, set
     * again in both success and error.
     */
    private boolean canRefresh = true;
    /**
     * onRefresh proceeds only while this is false; each reply, good or failed, sets it back to
     * false.
     */
    private boolean hasOpenLongPress = false;
    /**
     * Index of the last visible row, kept up to date by onScroll and read when scrolling stops.
     */
    private int lastItem = 0;
    private boolean hasParsed = false;
    /**
     * Before the first reply this is the page to request (1); after a reply it holds the server's
     * pageCount.
     */
    private int pagenumber = 1;
    /**
     * Next page to request: 1 means the reply replaces the list, and each parsed page advances it
     * by one.
     */
    private int curpagen = 1;
    private int pagesize = DefPublic.PAGE_SIZE;
    /**
     * Empty-state layout with its own pull-to-refresh and a button; it also becomes the list's
     * empty view once page 1 arrives.
     */
    private SwipeRefreshLayout all_nodata;
    public RequestQueue mQueue = null;
    /**
     * Copied from a row in Click so the dialog built on the order-detail reply can show them; the
     * reply itself only carries numbers.
     */
    private int winUserCode = 0;
    private String openTime = "";

    private ImageLoader mImageLoader;
    private MyApplication mApplication;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.my_record_progress_fragment, null);
		initViews(v);
		return v;
	}	
		
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
   }
   
   private void initViews(View v){

       // The host must be a MyRecordActivity, otherwise this cast throws; the fragment borrows its
       // image loader and request queue.
       MyRecordActivity firstAct = (MyRecordActivity)this.getActivity();
	   this.mImageLoader = firstAct.mImageLoader;
       this.mQueue = firstAct.mQueue;
       this.mApplication = (MyApplication)firstAct.getApplication();

        // The same list object is handed to the adapter, so netHandler changes this list and the
        // adapter sees them after a notify.
        m_ProgressList = new ArrayList<>();
        progressFreshView = (PullToRefreshSwipeMenuListView)v.findViewById(R.id.progressFreshView);
        progressFreshView.setPullRefreshEnable(true);
        progressFreshView.setPullLoadEnable(true);
        progressFreshView.setXListViewListener(this);
        all_nodata = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayoutEmptyView);
        all_nodata.findViewById(R.id.btn).setOnClickListener(this);
        // Pulling the empty view restarts from page 1, like onRefresh, but without the canRefresh
        // check.
        all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curpagen = 1;
                pagenumber = 1;
                if(DefPublic.UserInfo != null && DefPublic.UserInfo.token !=null) {
                    userBuyRecords(OverFragment.this.getActivity(), DefPublic.UserInfo.token, pagenumber, pagesize);
                }
                canRefresh = false;
            }
        });

        inflater = LayoutInflater.from(getActivity());
        // The footer starts hidden and is only shown by netHandler when another page exists; added
        // with no data and not selectable, so it does not count in ProgressAdp.getCount().
        footView = inflater.inflate(R.layout.footview, null,false);
        footView.setVisibility(View.GONE);
        progressFreshView.addFooterView(footView, null, false);
       ProgressAdp = new ProgressAdapter(v.getContext(), this.mImageLoader, this, this);
       progressFreshView.setAdapter(ProgressAdp);
       ProgressAdp.setDataList(m_ProgressList);

        progressFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem is the last visible index, and getCount() excludes the footer. Reaching
				// it therefore means the footer is on screen. Example: with 20 rows, showing rows
				// 15 to 20 gives lastItem 20, which is at least 20. canRefresh stays false until the
				// reply or error, so the same page is not asked for twice.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&&lastItem >= ProgressAdp.getCount() && hasNextPage==1 && canRefresh) {
                    // curpagen was already advanced by the previous reply, so this requests the
                    // page after the last one shown.
                    userBuyRecords(view.getContext(), DefPublic.UserInfo.token,curpagen, pagesize);
                    canRefresh = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

        // The item is taken from the parent's adapter rather than ProgressAdp, because a ListView
        // with footer views wraps its adapter and positions are counted through that wrapper; the
        // null check skips positions that carry no item.
        progressFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userBuyItem item = (userBuyItem)parent.getAdapter().getItem(position);
                if(item != null) {
                    Intent intent = new Intent(OverFragment.this.getActivity(), ProductDeitActivty.class);
                    intent.putExtra("goodsId", item.goodsId);
                    intent.putExtra("issue", item.issue);
                    view.getContext().startActivity(intent);
                }
            }
        });

        // First load; canRefresh is cleared before sending so a pull during this request is
        // ignored.
        if(DefPublic.UserInfo != null && DefPublic.UserInfo.token !=null) {
            canRefresh = false;
            userBuyRecords(v.getContext(), DefPublic.UserInfo.token, pagenumber, pagesize);
        }
	}

    /**
     * Each request builder creates a mainRouter for the call and adds the request to the shared
     * queue; the reply returns to netHandler, which picks its branch by URL path.
     */
    private void userBuyRecords(Context context,String token,int page,int pageSize){
        mainRouter mainrouter =new mainRouter(context);
        NormalPostRequest postReq=new NormalPostRequest(mainrouter.userBuyRecords(token, 2, "", page, pageSize),netHandler);
        mQueue.add(postReq.getReq());
    }

    private void getDetails(Context context,String goodsid,int issue,String userId){
        mainRouter mainrouter =new mainRouter(context);
        NormalPostRequest postReq=new NormalPostRequest(mainrouter.getDetails(goodsid, issue, userId),netHandler);
        mQueue.add(postReq.getReq());
    }

    private void getOrderDetail(Context context,String ordeid){
        mainRouter mainrouter =new mainRouter(context);
        NormalPostRequest postReq=new NormalPostRequest(mainrouter.getOrderDetail(ordeid),netHandler);
        mQueue.add(postReq.getReq());
    }


    private void goodsOpen(Context context,int goodsid,int issue,String token){
        mainRouter mainrouter =new mainRouter(context);
        NormalPostRequest postReq=new NormalPostRequest(mainrouter.goodsOpen(goodsid, issue, token),netHandler);
        mQueue.add(postReq.getReq());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The empty view's button sends two BROADCAST_ACTIVITY_GOTO broadcasts with different "goto"
     * extras, then finishes the host activity.
     */
    @Override
    public void onClick(View v) {
		switch(v.getId()){
            case R.id.btn:
                Intent intent = new Intent();
                intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
                intent.putExtra("goto", "DuoBaoFragment");
                this.getActivity().sendBroadcast(intent);

                Intent intent2 = new Intent();
                intent2.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
                intent2.putExtra("goto", "MainActivityToDuoBaoFragment");
                this.getActivity().sendBroadcast(intent2);

                getActivity().finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a page load is in flight, because canRefresh is false then.
        if (!hasOpenLongPress && canRefresh) {
            curpagen = 1;
            pagenumber = 1;
            // The footer stays hidden until the reply decides whether another page exists.
            if(footView!=null)  footView.setVisibility(View.GONE);
            if(DefPublic.UserInfo != null && DefPublic.UserInfo.token !=null) {
                userBuyRecords(OverFragment.this.getActivity(), DefPublic.UserInfo.token, pagenumber, pagesize);
            }
            canRefresh = false;
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * obj is the row item from ProgressAdapter; its winner code and open time are kept before
     * asking for the order detail, whose reply builds the dialog.
     */
    @Override
    public void Click(Object obj) {
        if(obj != null) {
            userBuyItem data = (userBuyItem)obj;
            winUserCode = data.winUserCode;
            openTime = data.openTime;
            getOrderDetail(this.getActivity(), data.orderId);
        }
    }

    /**
     * obj is the CountdownView from ProgressAdapter.onEnd, whose attached object is the row item;
     * the draw result for that goods and issue is requested.
     */
    @Override
    public void OnTimeEnd(Object obj, Object extra) {
        userBuyItem item = (userBuyItem)((CountdownView)obj).getObj();
        if(DefPublic.UserInfo != null && DefPublic.UserInfo.token !=null) {
            goodsOpen(this.getActivity(), item.goodsId, item.issue, DefPublic.UserInfo.token);
        }
    }

    /**
     * Both callbacks start by clearing the in-flight flags and stopping the list's refresh and
     * load-more indicators, whatever request the reply belongs to.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean bean, String response) {
            closeProgressDialog();
            canRefresh = true;
            hasOpenLongPress = false;
            progressFreshView.stopRefresh();
            progressFreshView.stopLoadMore();
            if(bean.getUrl().contains("/userBuyRecords")) {
                userBuyRecords data = GsonUtils.gsonElement2Bean(response, "data", userBuyRecords.class);
                if (data != null) {
                    // Page 1 replaces the list, and the empty view is attached only now so it does
                    // not appear before any data has arrived.
                    if(curpagen == 1) {
                        m_ProgressList.clear();
                        if(progressFreshView != null && progressFreshView.getEmptyView() == null) {
                            progressFreshView.setEmptyView(all_nodata);
                        }
                    }
                    // Example: a page 1 reply with pageCount 3 moves curpagen to 2, and 2 <= 3
                    // shows the footer with hasNextPage 1; after page 3, curpagen 4 > 3 hides it.
                    curpagen++;
                    m_ProgressList.addAll(data.joinRecordList);
                    // Passing the same list again makes the adapter call notifyDataSetChanged.
                    ProgressAdp.setDataList(m_ProgressList);
                }

                if(m_ProgressList.size() > 0){
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.GONE);
                } else {
                    ((TextView) all_nodata.findViewById(R.id.info)).setText("暂无已揭晓数据");
                    all_nodata.setRefreshing(false);
                    all_nodata.setVisibility(View.VISIBLE);
                }

                if (data != null) {
                    // pagenumber is reused from here on as the total page count that curpagen is
                    // compared with.
                    pagenumber = data.pageCount;
                }
                if(curpagen <= pagenumber){
                    footView.setVisibility(View.VISIBLE);
                    hasNextPage = 1;
                } else {
                    footView.setVisibility(View.GONE);
                    hasNextPage = 0;
                }
            } else if(bean.getUrl().contains("/getDetails")) {
                List<String> luckylist = new ArrayList<>();
                try {
                    // data is a JSON array of integers, each turned into a string for the dialog;
                    // a reply with no such array ends in the JSONException handler and no dialog.
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for(int i = 0;i < data.length();i++)
                    {
                        long luck = data.getInt(i);
                        luckylist.add(""+luck);
                    }

                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(OverFragment.this.getActivity(), luckylist, winUserCode, openTime);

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

            } else if(bean.getUrl().contains("/getOrderDetail")) {
                // Handled the same way as the getDetails reply: numbers in "data" become strings
                // for a dialog that also shows the stored winUserCode and openTime.
                List<String> luckylist = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for(int i = 0;i < data.length();i++)
                    {
                        long luck = data.getInt(i);
                        luckylist.add(""+luck);
                    }

                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(OverFragment.this.getActivity(), luckylist, winUserCode, openTime);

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

            } else if(bean.getUrl().contains("/goodsOpen")) {
                goodsOpen data = GsonUtils.gsonElement2Bean(response, "data", goodsOpen.class);
                // Copies the draw result into the first row with the same goodsId and issue, then
                // redraws; a reply that matches no row changes nothing.
                if(data != null && bean.getBody() != null){
                    int goodsId = data.schema.goodsId;
                    int issue = data.schema.issue;
                    for(int i = 0; i < m_ProgressList.size();i++) {
                        userBuyItem ubItem = m_ProgressList.get(i);
                        if(ubItem.goodsId == goodsId && ubItem.issue == issue) {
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
        }

        @Override
        public void error(RequestBean bean, String error, int code) {
            closeProgressDialog();
            canRefresh = true;
            hasOpenLongPress = false;
            progressFreshView.stopRefresh();
            progressFreshView.stopLoadMore();
            if(m_ProgressList.size() > 0){
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.GONE);
            } else {
                if(code != 404) ((TextView) all_nodata.findViewById(R.id.info)).setText("暂无已揭晓数据");
                all_nodata.setRefreshing(false);
                all_nodata.setVisibility(View.VISIBLE);
            }
            // A failed first-page request also empties the list, which clears existing rows even
            // after they were just counted above, so the adapter is told and the empty view shown.
            if(curpagen == 1) {
                m_ProgressList.clear();
                if(progressFreshView != null && progressFreshView.getEmptyView() == null) {
                    progressFreshView.setEmptyView(all_nodata);
                }
                ProgressAdp.notifyDataSetChanged();
                ((TextView) all_nodata.findViewById(R.id.info)).setText("暂无已揭晓数据");
                all_nodata.setVisibility(View.VISIBLE);
            }
            // On a failed goodsOpen the ids are read back from the request body through
            // Tools.decryptUrlLong; the first row with that goodsId gets status 3, which the
            // adapter draws as plain text with statusDesc and no countdown.
            if(bean.getUrl().contains("/goodsOpen")) {
                Map<String, String> body = (Map<String, String>) bean.getBody();
                if(body != null) {
                    int goodsId = (int) Tools.decryptUrlLong(body, "goodsId");
                    int issue = (int) Tools.decryptUrlLong(body, "issue");
                    for (int i = 0; i < m_ProgressList.size(); i++) {
                        userBuyItem ubItem = m_ProgressList.get(i);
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
    };

}
