/*
 * Shows a paged list of notices with pull-to-refresh and more loading when the list is scrolled to
 * the end. Each page is requested through mainRouter.advertList and posted on the host activity's
 * Volley queue. Responses reach netHandler, which parses the "data" element, replaces the list on
 * page 1 or appends to it, then advances curpagen and decides from pageCount whether another page
 * exists. canRefresh works as an in-flight flag: it is cleared when a request is sent and set
 * again in both success and error, so only one request runs at a time. Tapping a row opens a web
 * page activity for type 1 and ActionDeitActivity otherwise.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.advertList;
import Model.duobao.advertSiteList;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.R;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class ActionFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener,
        PullToRefreshSwipeMenuListView.IXListViewListener {

    private LayoutInflater inflater;
    private ImageLoader mImageLoader;
    public RequestQueue mQueue = null;

    
    private ArrayList<advertList> m_AdvertList;
    private ActionAdapter ActionAdp;
    private View footView;
    private RelativeLayout all_nodata;

    private PullToRefreshSwipeMenuListView actionFreshView;
    private int offset = 0;
    private int length = 20;
    /**
     * 1 when the server reported more pages after the last one loaded, 0 otherwise.
     */
    private int hasNextPage = 0;
    /**
     * False while a page request is pending; set back to true in netHandler.
     */
    private boolean canRefresh = true;
    /**
     * Only ever set to false in this class; while it is true, onRefresh does nothing.
     */
    private boolean hasOpenLongPress = false;


    /**
     * Index of the last visible list row, updated in onScroll.
     */
    private int lastItem = 0;
    private boolean hasParsed = false;


    /**
     * Total page count from the last response.
     */
    private int pagenumber = 1;
    /**
     * Number of the next page to request; 1 means the list is loaded again from the start.
     */
    private int curpagen = 1;
    private int pagesize = DefPublic.PAGE_SIZE;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.action_notifi_fragment, null);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
    }

    /**
     * override onRefresh
     */
    @Override
    public void onRefresh() {
        // A pull is ignored while a request is pending, so the refresh indicator only stops when
        // the pending request answers.
        if (!hasOpenLongPress) {
            if (canRefresh) {
                // Going back to page 1 makes the success handler clear the list before it appends
                // the new page.
                curpagen = 1;
                if (footView != null) {
                    footView.setVisibility(View.GONE);
                }
                advertList(getActivity(), curpagen, pagesize);
                canRefresh = false;
            }
        }
    }

    /**
     * override onLoadMore
     */
    @Override
    public void onLoadMore() {
    }


    private NetHandler netHandler = new NetHandler() {

        @Override
        public void success(RequestBean bean, String response) {

            // Both callbacks re-enable loading and stop the indicators before anything else, so
            // even a response that cannot be parsed ends the spinner.
            canRefresh = true;
            hasOpenLongPress = false;
            actionFreshView.stopRefresh();
            actionFreshView.stopLoadMore();
            // Only responses from the advertList request are handled; other URLs only reset the
            // flags above.
            if (bean.getUrl().contains("/advertList")) {
                // Parses the "data" element of the response; a null result skips the list update,
                // but the page counter below still advances.
                advertSiteList infoModel = GsonUtils.gsonElement2Bean(response, "data", advertSiteList.class);
                if (infoModel != null) {
                    pagenumber = infoModel.pageCount;
                    if (infoModel.advertList != null) {
                        // Page 1 replaces the list; later pages are appended to it.
                        if (curpagen == 1) {
                            m_AdvertList.clear();
                            if (actionFreshView != null && actionFreshView.getEmptyView() == null) {
                                actionFreshView.setEmptyView(all_nodata);
                            }
                        }

                        m_AdvertList.addAll(infoModel.advertList);
                        // The same list instance is passed again so the adapter redraws after the
                        // append.
                        ActionAdp.setDataList(m_AdvertList);
                    }
                }

                if (m_AdvertList != null && m_AdvertList.size() > 0) {
                    all_nodata.setVisibility(View.GONE);
                } else {
                    all_nodata.setVisibility(View.VISIBLE);
                }

                //是否有下一页

                curpagen += 1;
                // After page 1 with a pageCount of 3, curpagen becomes 2 and the footer shows;
                // after page 3 it becomes 4, which is greater than 3, so hasNextPage drops to 0.
                if (curpagen <= pagenumber) {
                    footView.setVisibility(View.VISIBLE);
                    hasNextPage = 1;//有下一页
                } else {
                    footView.setVisibility(View.GONE);
                    hasNextPage = 0;//无下一页
                }
            }
        }

        @Override
        public void error(RequestBean bean, String error) {
            // The page counter is left unchanged, so the next attempt asks for the same page
            // again.
            canRefresh = true;
            hasOpenLongPress = false;
            actionFreshView.stopRefresh();
            actionFreshView.stopLoadMore();
            if (m_AdvertList != null && m_AdvertList.size() > 0) {
                all_nodata.setVisibility(View.GONE);
            } else {
                all_nodata.setVisibility(View.VISIBLE);
            }
            // On a failed first page the list is emptied and the adapter told, so the list shows
            // its empty view, the no-data view.
            if (curpagen == 1) {
                m_AdvertList.clear();
                ActionAdp.notifyDataSetChanged();
                if (actionFreshView != null && actionFreshView.getEmptyView() == null) {
                    actionFreshView.setEmptyView(all_nodata);
                }
            }
        }
    };


    private void initViews(View v) {
        // The host activity must be ActionNoifiFragment, otherwise this cast throws
        // ClassCastException.
        ActionNoifiFragment activity = (ActionNoifiFragment) getActivity();
        mImageLoader = activity.mImageLoader;
        mQueue = activity.mQueue;

        all_nodata       = (RelativeLayout) v.findViewById(R.id.all_nodata);
        m_AdvertList     = new ArrayList<advertList>();
        actionFreshView = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.actionNotifiFreshView);
        // The XListView listener drives pull-to-refresh through onRefresh; onLoadMore is empty,
        // and the scroll listener below fetches the further pages.
        actionFreshView.setPullRefreshEnable(true);
        actionFreshView.setPullLoadEnable(true);
        actionFreshView.setXListViewListener(this);
        inflater = LayoutInflater.from(getActivity());
        footView = inflater.inflate(R.layout.footview, null, false);
        footView.setVisibility(View.GONE);
        // Added with null data and not selectable; the footer stays hidden until a response shows
        // there is a next page.
        actionFreshView.addFooterView(footView, null, false);

        ActionAdp = new ActionAdapter(v.getContext(), mImageLoader);
        actionFreshView.setAdapter(ActionAdp);
        ActionAdp.setDataList(m_AdvertList);
        actionFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView listview, final int state) {
                // Loads more only when scrolling has stopped at the end; with 20 rows, a first
                // visible row of 12 and 9 visible rows, lastItem is 20, so the condition holds.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem >= ActionAdp.getCount()) {
                    // A next page must exist and no request may be pending.
                    if (hasNextPage == 1 && canRefresh) {
                        advertList(listview.getContext(), curpagen, pagesize);
                        canRefresh = false;
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Index of the last visible row; it counts header and footer rows too.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });

        actionFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Taken from the list's own adapter, which includes the footer; the footer
                // position yields null because it was added with null data, and the check skips
                // it.
                advertList adlist = (advertList) parent.getAdapter().getItem(position);
                if (adlist != null) {
                    //1 H5页面，其他为文本内容
                    if (adlist.type == 1) {
                        // The web page screen receives the title and the URL.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", adlist.title);
                        bundle.putString("url", adlist.url);
                        Tools.refreshTo(getActivity(), SettingNormalHtml5Activity.class, bundle);
                    } else {
                        // The text screen receives the title and the content, which it renders as
                        // HTML.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", adlist.title);
                        bundle.putString("content", adlist.content);
                        Tools.refreshTo(getActivity(), ActionDeitActivity.class, bundle);
                    }
                }
            }
        });
        // Marked as pending before the first load, so a pull made during that load is ignored.
        canRefresh = false;
        advertList(v.getContext(), curpagen, pagesize);
    }

    /**
     * Sends one asynchronous page request; the answer arrives in netHandler on the main thread.
     */
    private void advertList(Context context, final int pagen, final int pages) {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.advertList(1, 1, 3, pagen, pages), netHandler);
        mQueue.add(postReq.getReq());
    }
}
