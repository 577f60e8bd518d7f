/*
 * Shows a paged list of adverts fetched through the host activity's Volley request queue, with
 * pull-to-refresh for page 1 and load-more for later pages. initViews builds the list, footer and
 * adapter and sends the first request, onRefresh and onLoadMore send later ones, and the one
 * netHandler receives every reply. curpagen holds the next page to ask for and pagenumber the page
 * count from the last reply. canRefresh stays false from a send until its reply or error, so
 * requests don't overlap. Tapping a row opens ActionDeitActivity with the advert's title and
 * content.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.advertList;
import Model.duobao.advertSiteList;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.R;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class NotifiFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, PullToRefreshSwipeMenuListView.IXListViewListener {
    private ImageLoader mImageLoader;
    private RelativeLayout all_nodata;
    private NotifiAdapter NotifiAdp;
    private ArrayList<advertList> m_NotifiList;
    private PullToRefreshSwipeMenuListView notifiFreshView;
    private int offset = 0;
    private int length = 20;
    private View footView;
    private int hasNextPage = 0;
    private boolean canRefresh = true;
    private LayoutInflater inflater;
    private boolean hasOpenLongPress = false;
    private int lastItem = 0;
    private boolean hasParsed = false;

    /**
     * Page count from the last successful advert reply, compared with curpagen to decide whether
     * another page exists.
     */
    private int pagenumber = 1;
    /**
     * Next page to request, counted from 1; onRefresh resets it to 1 and only an advert reply
     * advances it.
     */
    private int curpagen = 1;
    private int pagesize = DefPublic.PAGE_SIZE;
    /**
     * Taken from the host activity in initViews; every request this fragment makes is added to it.
     */
    public RequestQueue mQueue = null;

    /**
     * Handles replies to every request sent here; both callbacks clear the pending flag and stop
     * both the refresh and the load-more indicator, whichever one started the request.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean requestBean, String s) {
            canRefresh = true;
            hasOpenLongPress = false;
            notifiFreshView.stopRefresh();
            notifiFreshView.stopLoadMore();
            // Only advert replies touch the list; a reply for any other URL just resets the flags
            // above.
            if (requestBean.getUrl().contains("/advertList")) {
                // Reads the reply's "data" element; if the model or its list is null, the list and
                // the page count stay as they were.
                advertSiteList infoModel = GsonUtils.gsonElement2Bean(s, "data", advertSiteList.class);
                if (infoModel != null && infoModel.advertList != null) {
                    pagenumber = infoModel.pageCount;
                    // Page 1 replaces the list, later pages are appended to it.
                    if (curpagen == 1) {
                        m_NotifiList.clear();
                        // The placeholder becomes the list's empty view on the first page-1 reply;
                        // once set, it is not set again.
                        if (notifiFreshView != null && notifiFreshView.getEmptyView() == null)
                            notifiFreshView.setEmptyView(all_nodata);
                    }
                    m_NotifiList.addAll(infoModel.advertList);
                    NotifiAdp.setDataList(m_NotifiList);
                }

                if (m_NotifiList != null && m_NotifiList.size() > 0)
                    all_nodata.setVisibility(View.GONE);
                else
                    all_nodata.setVisibility(View.VISIBLE);
                // The page counter moves on after every advert response, even one with no data;
                // the footer shows while the next page is within the reply's page count.
                curpagen++;
                // Example: with pageCount 3, the page-1 reply moves curpagen to 2 and the footer
                // shows; the page-3 reply moves it to 4, above 3, so the footer hides and
                // hasNextPage becomes 0.
                if (curpagen <= pagenumber) {
                    footView.setVisibility(View.VISIBLE);
                    hasNextPage = 1;
                } else {
                    footView.setVisibility(View.GONE);
                    hasNextPage = 0;
                }
            }
        }

        @Override
        public void error(RequestBean requestBean, String s) {
            // A failed later page leaves the list and curpagen unchanged, so the next load-more
            // asks for the same page again.
            canRefresh = true;
            hasOpenLongPress = false;
            notifiFreshView.stopRefresh();
            notifiFreshView.stopLoadMore();
            if (m_NotifiList != null && m_NotifiList.size() > 0)
                all_nodata.setVisibility(View.GONE);
            else
                all_nodata.setVisibility(View.VISIBLE);
            // A failure on page 1 clears the list and tells the adapter, so the list shows its
            // empty view, the placeholder.
            if (curpagen == 1) {
                m_NotifiList.clear();
                NotifiAdp.notifyDataSetChanged();
                if (notifiFreshView != null && notifiFreshView.getEmptyView() == null)
                    notifiFreshView.setEmptyView(all_nodata);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the inflater passed in, not the field; initViews wires every view before the view
        // is returned.
        View v = inflater.inflate(R.layout.action_notifi_fragment, null);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View v) {
        // The host activity must be an ActionNoifiFragment, because its image loader and request
        // queue are shared here; any other host fails this cast.
        ActionNoifiFragment firstAct = (ActionNoifiFragment) getActivity();
        mImageLoader = firstAct.mImageLoader;
        mQueue = firstAct.mQueue;

        all_nodata = (RelativeLayout) v.findViewById(R.id.all_nodata);
        m_NotifiList = new ArrayList<>();
        notifiFreshView = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.actionNotifiFreshView);
        notifiFreshView.setPullRefreshEnable(true);
        notifiFreshView.setPullLoadEnable(true);
        notifiFreshView.setXListViewListener(this);

        inflater = LayoutInflater.from(getActivity());
        // The footer starts hidden and is added with no data and not selectable; only a success
        // that finds another page shows it.
        footView = inflater.inflate(R.layout.footview, null, false);
        footView.setVisibility(View.GONE);
        notifiFreshView.addFooterView(footView, null, false);

        NotifiAdp = new NotifiAdapter(v.getContext(), mImageLoader);
        notifiFreshView.setAdapter(NotifiAdp);
        NotifiAdp.setDataList(m_NotifiList);
        notifiFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asking the parent's adapter maps the clicked position, which counts any header
                // or footer rows, to the right entry; a row with no advert gives null and is
                // ignored.
                advertList adv = (advertList) parent.getAdapter().getItem(position);
                if (adv != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", adv.title);
                    bundle.putString("content", adv.content);
                    Tools.refreshTo(getActivity(), ActionDeitActivity.class, bundle);
                }
            }
        });
        // Marks the first request as pending, so a pull or load-more during it is ignored until
        // netHandler answers.
        canRefresh = false;
        advertList(v.getContext(), curpagen, pagesize);
    }

    private void advertList(Context context, int pageNum, int pageSize) {
        // Only the page number and size change between calls; the other three arguments are the
        // same for every request.
        mainRouter rt = new mainRouter(context);
        // pageNum counts pages, so 1 means the first page of pagesize
        // entries, not an item offset.
        NormalPostRequest stringRequest = new NormalPostRequest(rt.advertList(1, 1, 4, pageNum, pageSize), netHandler);
        mQueue.add(stringRequest.getReq());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Skipped while a long press is flagged open or another request is still pending.
        if (hasOpenLongPress || !canRefresh) return;
        curpagen = 1;
        // The footer stays hidden until the reply decides again whether there is another page.
        if (footView != null) footView.setVisibility(View.GONE);
        advertList(getActivity(), curpagen, pagesize);
        canRefresh = false;
    }

    @Override
    public void onLoadMore() {
        // Success has already advanced curpagen to the next page. Ignored while a load is pending.
        if (!canRefresh) return;
        advertList(getActivity(), curpagen, pagesize);
        canRefresh = false;
    }

}
