/*
 * Shows a paged, pull-to-refresh list of goods records fetched over the network, and fills in a
 * record's result when its countdown ends. Both requests go through goodsRecordslist or goodsOpen
 * onto the activity's shared Volley queue, and both replies come back to one NetHandler that tells
 * them apart by URL path. canRefresh is cleared when a page request is sent and set again in
 * either handler callback; the resume, button, pull and scroll paths check it before sending.
 * curpagen is the next page to request, and pagenumber is the server's page count.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.goodsOpen;
import Model.duobao.goodsRecordList;
import Model.duobao.goodsRecords;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.commo.iCountDownEvent;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import java.util.ArrayList;
import java.util.Map;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.Countdown.CountdownView;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class BingoFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, iCountDownEvent, PullToRefreshSwipeMenuListView.IXListViewListener {
    private PullToRefreshSwipeMenuListView recordFreshView;
	private ArrayList<goodsRecordList> m_BingoList;
	private LayoutInflater inflater=null;
	private MyApplication mApplication;
	private ImageLoader mImageLoader;	
	/**
	 * 1 while the last page reply showed more pages; the scroll listener loads the next page only
	 * then.
	 */
	private int hasNextPage = 0;
	/**
	 * False while a page request is in flight; success and error both set it back to true.
	 */
	private boolean canRefresh = true;
	
	/**
	 * Set when a reload starts from the empty view's swipe or button; while set, onResume, onClick
	 * and onRefresh send nothing until a reply arrives.
	 */
	private boolean hasOpenLongPress = false;
    private SwipeRefreshLayout all_nodata;  
    private View footView;
    private int lastItem = 0;  
    private BingoAdapter bingoAdp;
	/**
	 * Page count from the last parsed reply; another page exists while curpagen <= pagenumber.
	 */
	private int pagenumber=1;
	/**
	 * Only a parsed goodsRecords reply advances this, so a failed load asks for the same page
	 * again.
	 */
	private int curpagen=1;
	private int pagesize=DefPublic.PAGE_SIZE;
	public RequestQueue mQueue = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced in initViews by an inflater taken from the activity.
		inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bingo_fragment, null);
		initViews(v);	
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}	

	private void initViews(View v)
	{
		// The host must be MainActivity, or the cast throws; its image loader and request queue
		// are shared rather than created here.
		MainActivity firstAct = (MainActivity)getActivity();
   		mApplication = (MyApplication)firstAct.getApplication();
   		this.mImageLoader = firstAct.mImageLoader;
   		this.mQueue = firstAct.mQueue;             	
        m_BingoList = new ArrayList<goodsRecordList>();
        
		recordFreshView=(PullToRefreshSwipeMenuListView)v.findViewById(R.id.bingoFreshView);
		recordFreshView.setPullRefreshEnable(true);
		recordFreshView.setPullLoadEnable(true);// 设置可以加载更多
		recordFreshView.setXListViewListener(this);
		// The empty view is itself swipe-to-refresh; its swipe resets to page 1 and sends at once,
		// without looking at canRefresh.
		all_nodata=(SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutEmptyView);
		all_nodata.findViewById(R.id.btn).setOnClickListener(this);
		all_nodata.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				curpagen=1;
				pagenumber=1;
				goodsRecordslist(getActivity(),curpagen,pagesize);
				canRefresh = false;
				hasOpenLongPress = true;
			}
		});

		inflater= LayoutInflater.from(getActivity());
		// Hidden until a reply shows more pages; added as a non-selectable footer row.
		footView=inflater.inflate(R.layout.footview, null, false);
		footView.setVisibility(View.GONE);
		recordFreshView.addFooterView(footView,null,false);
		
		bingoAdp= new BingoAdapter(v.getContext(),mImageLoader,this);
		recordFreshView.setAdapter(bingoAdp);
		// The handler passes m_BingoList again after each change.
		bingoAdp.setDataList(m_BingoList);  
		recordFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {  
			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {  
	            // lastItem counts the footer row, so reaching or passing the adapter count means
	            // the user has scrolled to the end. canRefresh keeps a page on its way from being
	            // asked for again.
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem >= bingoAdp.getCount() && hasNextPage == 1 && canRefresh) {  
	              goodsRecordslist(view.getContext(),curpagen,pagesize);
	              canRefresh = false;
	            }  
	        }
			@Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	            // For example, first visible row 10 and 6 rows on screen give lastItem 15.
	            lastItem = firstVisibleItem + visibleItemCount - 1;
	        } 
	    });
		
		recordFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				goodsRecordList item=(goodsRecordList) parent.getAdapter().getItem(position);
				// A null item is ignored; otherwise the record's goodsId and issue open the detail
				// screen.
				if(item!=null)
				{
	                Intent intent=new Intent(getActivity(),ProductDeitActivty.class);
	                intent.putExtra("goodsId", item.goodsId);   
	                intent.putExtra("issue", item.issue);  
	                view.getContext().startActivity(intent);  					
				}
			}
		});
		// Cleared before the first load so onResume, which runs after the view is built, does not
		// send a second page-1 request.
		canRefresh=false;
		goodsRecordslist(v.getContext(),curpagen,pagesize);
	}

	private void goodsRecordslist(Context context, int pagen,int pages)
	{   
		 mainRouter mainrouter = new mainRouter(context);
		 // Replies to both request kinds arrive at netHandler.
		 NormalPostRequest postReq = new NormalPostRequest(mainrouter.goodsRecords(pagen, pages,0), netHandler); 
		 mQueue.add(postReq.getReq());
	}
	
	/**
	 * Asks for one record's result; the reply is matched back to the list in netHandler.
	 */
	private void goodsOpen(Context context, int goodsid,int issue,String usercode)
	{   
		 mainRouter mainrouter = new mainRouter(context);
		 NormalPostRequest postReq = new NormalPostRequest(mainrouter.goodsOpen(goodsid, issue,usercode), netHandler); 
		 mQueue.add(postReq.getReq());
	}

	/**
	 * Redraws the current rows without fetching anything.
	 */
	public void setUpdata()
	{
		if(bingoAdp!=null)
		bingoAdp.notifyDataSetChanged();
	}

	private NetHandler netHandler=new NetHandler(){
		@Override
		public void success(RequestBean bean,String result){
			// Each success first clears in-flight state and stops both list spinners, whatever the
			// URL.
			closeProgressDialog();
			canRefresh = true;
			hasOpenLongPress = false;
			recordFreshView.stopRefresh();  
			recordFreshView.stopLoadMore(); 
			if(bean.getUrl().contains("/goodsRecords"))
			{
				goodsRecords queryBingo	= GsonUtils.gsonElement2Bean(result, "data",goodsRecords.class);
				if (queryBingo != null){
					if(queryBingo.goodsRecordList.size()>0)
					{
						goodsRecordList gr=queryBingo.goodsRecordList.get(0);
						// DefPublic.ALIGNMENT_TIME is set from the first record's systemTime via
						// Tools.formateUnixDateAlign.
						DefPublic.ALIGNMENT_TIME=Tools.formateUnixDateAlign(gr.systemTime);
					}
					
					// Page 1 replaces the list and later pages append; the empty view is attached
					// to the list only once.
					if(curpagen==1)
					{
						m_BingoList.clear();
						if(recordFreshView!=null && recordFreshView.getEmptyView()==null)
							recordFreshView.setEmptyView(all_nodata);				
					}
					curpagen++;

					m_BingoList.addAll(queryBingo.goodsRecordList);
					bingoAdp.setDataList(m_BingoList);
				}
	
				// The empty view shows only when no records are held at all; its spinner is
				// stopped in both branches.
				if(m_BingoList.size()<=0)
				{
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.VISIBLE);
				}
				else{
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.GONE);
				}
	
				// If the reply failed to parse, pagenumber keeps its old value. Example: pageCount
				// 2 and page 2 arrives, so curpagen becomes 3 > 2, the footer hides and
				// hasNextPage becomes 0.
				if (queryBingo != null)
					pagenumber = queryBingo.pageCount;
				if(curpagen <= pagenumber)
				{
					footView.setVisibility(View.VISIBLE);
					hasNextPage=1;
				}
				else{
					footView.setVisibility(View.GONE);
					hasNextPage=0;
				}
			}
			else if(bean.getUrl().contains("/goodsOpen"))
			{
				goodsOpen queryBingo	= GsonUtils.gsonElement2Bean(result, "data",goodsOpen.class);
				if (queryBingo != null){
					Map<String,String> item = (Map<String,String>)bean.getBody(); 
					if(item!=null){
						// The record is found by goodsId and issue from the reply, not from the
						// request body.
						int goodsid=queryBingo.schema.goodsId;
						int issue=queryBingo.schema.issue;
						// Only the first match is updated, and only that update notifies the
						// adapter.
						for(int i=0;i<m_BingoList.size();i++)
						{
							goodsRecordList ubItem=m_BingoList.get(i);
							if(ubItem.goodsId==goodsid && ubItem.issue==issue)
							{
								ubItem.winUserName=queryBingo.schema.winUserName;
								ubItem.status=queryBingo.schema.status;
								ubItem.statusDesc=queryBingo.schema.statusDesc;
								
								ubItem.winUserCode=queryBingo.schema.winUserCode;
								ubItem.openTime=queryBingo.schema.openTime;
								ubItem.winUserJoins=queryBingo.schema.winUserJoins;
								bingoAdp.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
		
		@Override
		public void error(RequestBean bean,String error){
			closeProgressDialog();
			if(bean.getUrl().contains("/goodsOpen"))
			{
				Map<String,String> item = (Map<String,String>)bean.getBody(); 
				if(item!=null){
					// goodsId and issue are read back from the sent request body through
					// Tools.decryptUrlLong.
					int goodsid=(int) Tools.decryptUrlLong(item, "goodsId");
					int issue=(int) Tools.decryptUrlLong(item, "issue");
					for(int i=0;i<m_BingoList.size();i++)
					{
						goodsRecordList ubItem=m_BingoList.get(i);
						// The first record with that goodsId gets status 3 and a fixed
						// description; the return skips the page-1 clearing and the flag reset
						// below.
						if(ubItem.goodsId==goodsid)
						{
							ubItem.status=3;
							ubItem.statusDesc="福彩通讯异常";
							bingoAdp.notifyDataSetChanged();
							return;
						}
					}
				}					
			}
			else
			{
				// For any other failure the empty view shows only if no records are held.
				if(m_BingoList!=null && m_BingoList.size()>0)
				{
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.GONE);				
				}
				else{
					all_nodata.setRefreshing(false);
					all_nodata.setVisibility(View.VISIBLE);				
				}
			}

			// A failed page-1 request empties the list, and the adapter is told.
			if(curpagen==1)
			{
				m_BingoList.clear();
				bingoAdp.notifyDataSetChanged();
				if(recordFreshView!=null && recordFreshView.getEmptyView()==null)
					recordFreshView.setEmptyView(all_nodata);				
			}
			
			// Re-enables loading so a failed page can be asked for again.
			canRefresh = true;
			hasOpenLongPress = false;
			recordFreshView.stopRefresh(); 
			recordFreshView.stopLoadMore(); 
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on each resume when no request is out and no empty-view reload is
		// pending.
		if(!hasOpenLongPress && canRefresh)
		{
			curpagen=1;
			pagenumber=1;
			goodsRecordslist(getActivity(),curpagen,pagesize);
			canRefresh = false;

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			if(!hasOpenLongPress && canRefresh)
			{
				// The progress dialog opened here is closed by either handler callback.
				openProgressDialog();
				curpagen=1;
				goodsRecordslist(getActivity(),curpagen,pagesize);
				canRefresh = false;
				hasOpenLongPress = true;
			}
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// If a request is already out, the pull spinner is stopped at once instead of sending
		// another.
		if(!hasOpenLongPress && canRefresh)
		{
			curpagen=1;
			pagenumber=1;
			
			// Hidden until the reply shows whether more pages exist.
			if(footView!=null)
				footView.setVisibility(View.GONE);
			
			goodsRecordslist(getActivity(),curpagen,pagesize);
			canRefresh = false;
		}
		else
			recordFreshView.stopRefresh();
	}	

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void OnTimeEnd(Object obj,Object dat){
		// obj must be a CountdownView whose attached object is a goodsRecordList; its result is
		// then asked for with an empty user code.
		goodsRecordList item=((goodsRecordList)((CountdownView)obj).getObj());
		goodsOpen(getActivity(),item.goodsId,item.issue,"");
	}
}
