/*
 * Shows the main list of goods categories under a header that holds an advert slide show and a
 * rolling winner notice, and fills the list from one POST request. index sends that request
 * through the activity's shared Volley queue. netHandler receives the reply, hands the category
 * list to DuoBaoAdapter and shows or hides the slide show; on error it shows the empty-state view
 * so the user can retry. Pull-to-refresh, the retry button, a swipe on the empty view and a
 * delayed reload on a broadcast all call index. The canRefresh and hasOpenLongPress flags stop
 * pull-to-refresh and the retry button from starting a second request while one is pending. A
 * handler runnable cycles the winner entries kept in MyApplication through the notice.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.classifyList;
import Model.duobao.mainModel;
import Model.duobao.winInfoBroadcastData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import java.util.ArrayList;
import java.util.List;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;

import widget.MyNotice;
import widget.MySlideView;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefresh.PullToRefreshListView;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class DuoBaoFragment extends BaseFragment implements View.OnClickListener ,PullToRefreshBase.OnRefreshListener, PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Index into mApplication.mWinInfoBroadcast of the next entry the runnable shows; the runnable
     * resets it to 0 once it passes the end.
     */
    private int mIndexWinInfo = 0;// 新提醒，中奖信息滚动条
    private int pagenumber = 1;
    private int pagesize = DefPublic.PAGE_SIZE;

    private LayoutInflater inflater;
    private ImageLoader mImageLoader;
    private MySlideView mySlide;
    private MyNotice notice;

    private ListView lv_all;
    DuoBaoAdapter duobaoAdapter;
    private SwipeRefreshLayout all_nodata;
    private PullToRefreshListView classifyFreshView;
    List<classifyList> classifyAry;
    public RequestQueue mQueue = null;
    public MyApplication mApplication = null;

    private int recomLastItem = 0; //记录推荐的位置
    private int hasNextPage = 0; //是否有下一页
    private int lastItem = 0;
    private View        headView;

    private boolean hasParsed = false;

    private Handler timeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.duobao_fragment, null);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
    }

    //注册 监听器
    private void initViews(View v) {
        // The cast requires MainActivity as the host; the image loader, request queue and
        // application object are taken from it, not created here.
        MainActivity firstAct = (MainActivity) getActivity();
        mImageLoader = firstAct.mImageLoader;
        mQueue = firstAct.mQueue;
        mApplication = firstAct.mApplication;

        classifyFreshView = (PullToRefreshListView) v.findViewById(R.id.lv_classifyList);
        lv_all = classifyFreshView.getRefreshableView();

        headView = LayoutInflater.from(v.getContext()).inflate(R.layout.duobao_head_view, null);
        // The header is added before the adapter is set, which older ListView versions require.
        lv_all.addHeaderView(headView, null, false);

        classifyFreshView.setOnRefreshListener(this);
        all_nodata = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayoutEmptyView);
        all_nodata.findViewById(R.id.btn).setOnClickListener(this);
        // Swiping the empty view reloads and sets both guard flags like the other refresh paths,
        // so the netHandler callbacks clear them again.
        all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                index(getActivity());
                canRefresh = false;
                hasOpenLongPress = true;
            }
        });

        duobaoAdapter = new DuoBaoAdapter(v.getContext(), mImageLoader,mApplication);

        lv_all.setAdapter(duobaoAdapter);
        all_nodata.setVisibility(View.GONE);

        lv_all.setAdapter(duobaoAdapter);

        mySlide = (MySlideView)headView.findViewById(R.id.slideshowView);
        notice = (MyNotice)headView.findViewById(R.id.notice);
        notice.setOnExitEvent(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                notice.setVisibility(View.GONE);
            }
        });
        // obj is the last argument the runnable passed to notice.setTitle: a winInfoBroadcastData
        // for a winner line, or null for the greeting, so only winner lines open the goods detail
        // page.
        notice.setOnClickNoticeListener(new MyNotice.OnClickTextEvent() {
            @Override public void OnClick(Object obj){
                if(obj != null){
                    winInfoBroadcastData wininfo = (winInfoBroadcastData)obj;
                    Intent intent = new Intent(getActivity(), ProductDeitActivty.class);
                    intent.putExtra("goodsId",wininfo.goodsId);
                    intent.putExtra("issue",Integer.valueOf(wininfo.issue));
                    startActivity(intent);
                }
            }
        });

        // Lets other screens ask this list to reload; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
        getActivity().registerReceiver(mBroadcastRec,intentFilter);

        index(v.getContext());
        // First notice update after 6 s. From then on the runnable reposts itself every 3 s, until
        // onDestroyView removes it.
        handler.postDelayed(runnable, 6000);



    }
    /**
     * Current time in whole seconds as decimal text; for example 5999 ms gives "5".
     */
    public String buildReqTime(){
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
    /**
     * One callback serves every request this fragment sends, and replies are told apart by the
     * request URL. Both paths close the progress dialog, end the pull-to-refresh animation and
     * reset the guard flags, so a new refresh is allowed whether the last request succeeded or
     * failed.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean bean, String response) {
            closeProgressDialog();
            if(classifyFreshView != null){
                classifyFreshView.onRefreshComplete();
            }
            canRefresh = true;
            hasOpenLongPress = false;

            if(bean.getUrl().contains("/index")){
                // Only the "data" element of the JSON reply is mapped to mainModel.
                mainModel data = GsonUtils.gsonElement2Bean(response, "data", mainModel.class);
                classifyAry = data.classifyList;
                duobaoAdapter.setDataList((ArrayList<classifyList>) classifyAry );
                // The slide show stays hidden when the advert list is null or empty.
                if(data.advertList != null && data.advertList.size() > 0){
                    mySlide.setVisibility(View.VISIBLE);
                    mySlide.setAdvertListData(data.advertList);
                }else {
                    mySlide.setVisibility(View.GONE);
                }
            }else if(bean.getUrl().contains("/advertList")){
            }
            // On success the empty view's spinner stops and the view is hidden, so the list shows
            // again.
            if(all_nodata != null){
                all_nodata. setRefreshing(false);
                all_nodata.setVisibility(View.GONE);
            }
        }
        @Override
        public void error(RequestBean bean, String error) {
            closeProgressDialog();
            if(classifyFreshView != null){
                classifyFreshView.onRefreshComplete();
            }
            canRefresh = true;
            hasOpenLongPress = false;
            // On failure the empty view, with its retry button, is shown in place of the list.
            if(all_nodata != null){
                all_nodata. setRefreshing(false);
                all_nodata.setVisibility(View.VISIBLE);
            }
        }
    };

    private BroadcastReceiver mBroadcastRec = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent){
            String act = intent.getAction();
            // Reloads only when the action matches and the "goto" extra asks for this fragment.
            if(act.contains(DefPublic.BROADCAST_ACTIVITY_GOTO)){
                String gotoAct = intent.getStringExtra("goto");
                if(gotoAct.contains("flashDataDuoBaoFragment")){
                    // The reload runs 2000 ms later, on a Handler bound to the thread that
                    // received the broadcast.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            index(getActivity());
                        }
                    }, 2000);
                }
            }
        }
    };

    //通用杂项
    Handler handler=new Handler();
    /**
     * Reposting before the body runs means an exception, caught below, does not stop the
     * three-second cycle.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                handler.postDelayed(this,3000);

                // With three entries, the ticks show entries 0, 1 and 2. The fourth tick finds
                // index 3 out of range, resets to 0, shows entry 0 and leaves the index at 1. If
                // at that point the list has at most one entry, the greeting is shown with a null
                // payload.
                if(mApplication.mWinInfoBroadcast.size() > mIndexWinInfo){
                    winInfoBroadcastData wininfo = mApplication.mWinInfoBroadcast.get(mIndexWinInfo);
                    notice.setTitle("恭喜",wininfo.winUserName," "+wininfo.aroundTime+"夺得"+wininfo.title,wininfo);
                }else{
                    mIndexWinInfo = 0;
                    if(mApplication.mWinInfoBroadcast.size() > 1){
                        winInfoBroadcastData wininfo = mApplication.mWinInfoBroadcast.get(mIndexWinInfo);
                        notice.setTitle("恭喜",wininfo.winUserName," "+wininfo.aroundTime+"夺得"+wininfo.title,wininfo);
                    } else {
                        notice.setTitle("夺宝，预祝您夺宝成功！"," "," ",null);
                    }
                }
                mIndexWinInfo ++;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception..."); }
        }
    };



    /**
     * Posts the category list request; its reply reaches netHandler and is matched by the "/index"
     * part of the URL.
     */
    private void index(Context context){
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq =  new NormalPostRequest(mainrouter.goIndexlist(4),netHandler);
        mQueue.add(postReq.getReq());
   }

    /**
     * Requests the winner broadcast data through the same queue and callback.
     */
    private void winInfoBroadcast(Context context){
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq =  new NormalPostRequest(mainrouter.winInfoBroadcast(),netHandler);
        mQueue.add(postReq.getReq());
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops the notice cycle so that it no longer updates the notice once the view is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        getActivity().unregisterReceiver(mBroadcastRec);
    }

    @Override public void onResume(){
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn://重试无数据回调
                // Retries only when no refresh is pending; the progress dialog opened here is
                // closed by either netHandler callback.
                if(!hasOpenLongPress && canRefresh){
                    openProgressDialog();
                    canRefresh = false;
                    hasOpenLongPress = true;
                    index(getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * While a request started by a refresh path is pending, canRefresh is false and
     * hasOpenLongPress is true; netHandler restores both.
     */
    private boolean canRefresh = true;
    private boolean hasOpenLongPress = false;
    @Override
    public void onRefresh() {
        // 下拉刷新
        if(!hasOpenLongPress && canRefresh){
            // The slide show is stopped before the reload.
            if(mySlide != null){
                mySlide.stop();
            }
            index(getActivity());
            canRefresh = false;
            hasOpenLongPress = true;
        }
    }

    @Override
    public void onLoadMore() {
    }


}
