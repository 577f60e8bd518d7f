/*
 * Shows a single how-to-play picture whose address comes from one POST request. howToPlay sends
 * the request through MainActivity's shared Volley queue, and netHandler loads the returned URL
 * into the game image with Volley's ImageLoader. A missing URL or a failed request shows the
 * empty-state view; swiping it or pressing its retry button sends the request again.
 */
package com.valsafen.db.main.duobao;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;

import widget.ListView.MyListView;

public class GameFragment extends BaseFragment implements View.OnClickListener {
    private int pagenumber = 1;
    private int pagesize = DefPublic.PAGE_SIZE;

    private LayoutInflater inflater;
    private ImageLoader mImageLoader;

    private ImageView game;
    MyListView recomFreshView;

    private SwipeRefreshLayout all_nodata;
    public RequestQueue mQueue = null;
    private MyApplication mApplication;

    private int recomLastItem = 0; //记录推荐的位置

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_fragment, null);

        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
    }

    //注册 监听器
    private void initViews(View v) {
        // Requires MainActivity as the host; its image loader and request queue are shared.
        MainActivity firstAct = (MainActivity) getActivity();
        mImageLoader = firstAct.mImageLoader;
        mQueue = firstAct.mQueue;

        game = (ImageView)v.findViewById(R.id.game);
        mApplication = (MyApplication)firstAct.getApplication();
        all_nodata = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayoutEmptyView);
        all_nodata.findViewById(R.id.btn).setOnClickListener(this);
        // A swipe resends the request without opening the progress dialog.
        all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                howToPlay(getActivity());
            }
        });
        howToPlay(getActivity());
    }
    private void howToPlay(Context context){
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq =  new NormalPostRequest(mainrouter.howToPlay(),netHandler);
        mQueue.add(postReq.getReq());

    }
    /**
     * Handles replies to howToPlay; either path closes any progress dialog the retry button
     * opened.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean bean, String response) {
            closeProgressDialog();

            if(bean.getUrl().contains("/howToPlay")){
               // The "data" element is read as a picture URL. The empty view is hidden as soon as
               // the URL is known, before the picture has loaded; a failed load shows icon_defbig
               // instead.
               String data = GsonUtils.gsonElement2Bean(response, "data", String.class);
               if(data != null){
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(game, 0, R.drawable.icon_defbig);
                    mImageLoader.get(data, listener);
                    all_nodata. setRefreshing(false);
                    all_nodata.setVisibility(View.GONE);
               }else {
                    all_nodata. setRefreshing(false);
                    all_nodata.setVisibility(View.VISIBLE);
               }
            }
        }
        @Override
        public void error(RequestBean bean, String error) {
            closeProgressDialog();
            if(all_nodata != null){
                all_nodata. setRefreshing(false);
                all_nodata.setVisibility(View.VISIBLE);
            }
        }
    };



    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn://重试无数据回调
                // No guard flag is kept here, so each tap sends another request.
                openProgressDialog();
                howToPlay(getActivity());
                break;
            default:
                break;
        }
    }

}
