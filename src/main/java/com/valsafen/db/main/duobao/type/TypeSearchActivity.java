/*
 * Shows a searchable, paged list of goods and opens a product page when a row is tapped. A search
 * starts from the intent's "keywords" extra, the keyboard's Done key, the search icon or a
 * pull-down refresh, and each of these resets to page 1 and posts a findGoods request through the
 * shared Volley queue. Replies come back to netHandler, which fills m_findGood, the same list the
 * adapter shows, and advances curpagen. The canRefresh flag blocks a second search until the
 * current one replies.
 */
package com.valsafen.db.main.duobao.type;

import Model.duobao.findGoods;
import Model.duobao.goodsList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;
import com.valsafen.db.main.lists.listSingleListAct;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.TitleMenu.MyMenu;
import widget.pullorefresh.PullToRefreshBase;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

public class TypeSearchActivity  extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener,PullToRefreshSwipeMenuListView.IXListViewListener{
	
	
    /**
     * Taken from the application in initView, so requests share the app-wide queue.
     */
    public RequestQueue mQueue = null; 
    
    private ArrayList<goodsList> m_findGood;
    
    private TypeSearchAdapter findGoodadp;   
    private ImageLoader mImageLoader;
 
    /**
     * curpagen is the page the next request asks for: 1 after a new search, then one higher after
     * each good reply.
     */
    private int pagenumber = 1;	
	private int curpagen = 1;
	private int pagesize = DefPublic.PAGE_SIZE;
	private int  offset = 0;
	private int length = 20;
	private int hasNextPage = 0;
	private String keyWord = "";
	
	/**
	 * List position of the last visible row, worked out in onScroll and used to decide when to
	 * fetch the next page.
	 */
	private int lastItem = 0;
	
	private LayoutInflater inflater;
	private View footView;	
	
	/**
	 * False while a search request is in flight; set back to true by both the success and error
	 * handlers, so a reply always unblocks searching.
	 */
	private boolean canRefresh = true;
	private boolean hasOpenLongPress = false;
	
	private View headView;
	private EditText edit_Search;
	private ImageView image_Search;
	
	private int classifyId;;
    
    private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean req, String s) {	
			canRefresh = true;
			hasOpenLongPress = false;
			// Both pull-to-refresh spinners are stopped on every reply, whether it was a refresh
			// or a page load.
			findGoodFreshView.stopRefresh();
			findGoodFreshView.stopLoadMore();
			if (req.getUrl().contains("/findGoods")){
				findGoods data = GsonUtils.gsonElement2Bean(s, "data", findGoods.class);
				if(data != null) {
					// A page-1 reply replaces the old results; later pages are appended. For
					// example, a new search sets curpagen to 1, the reply clears the list and
					// moves it to 2, and the next load asks for page 2.
					if(curpagen == 1){
							m_findGood.clear();
					}curpagen++;
					m_findGood.addAll(data.goodsList);	
					// The adapter keeps this same list object, so the setDataList and setAdapter
					// calls below only make the list redraw.
					findGoodadp.setDataList(m_findGood);
					findGoodFreshView.setAdapter(findGoodadp);
				}
			}
		}

		@Override
		public void error(RequestBean req, String s) {
			canRefresh = true;
			hasOpenLongPress = false;
			findGoodFreshView.stopRefresh();
			findGoodFreshView.stopLoadMore();
			// On a failed first page the list is emptied and the adapter told, but curpagen is not
			// advanced, so the same page is asked for again next time.
			if(curpagen == 1){
					m_findGood.clear();
					findGoodadp.notifyDataSetChanged();
			}

		}
	};

    
    private PullToRefreshSwipeMenuListView  findGoodFreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		setContentView(R.layout.type_search_act);
		initView();
	}

	
	MyApplication myApplication = null;

	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	int time = 60;

	private void initView() {
		
		myApplication = (MyApplication)getApplication();
 
		mImageLoader = myApplication.mImageLoader;
		mQueue = myApplication.mQueue;
		
		
		// May be null when the activity is started without the extra; the first search below is
		// then skipped.
		keyWord = this.getIntent().getStringExtra("keywords");
		MyMenu main_title  = (MyMenu)this.findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TypeSearchActivity.this.finish();
			}
		});
		main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
       		   Bundle bundle=new Bundle();
       		   Tools.refreshTo(TypeSearchActivity.this,listSingleListAct.class, bundle);
			}
		});
		
		m_findGood = new ArrayList<goodsList>();
		
		findGoodFreshView = (PullToRefreshSwipeMenuListView)this.findViewById(R.id.findGoodFreshView);
		findGoodFreshView.setPullRefreshEnable(true);
		findGoodFreshView.setPullLoadEnable(true);
		findGoodFreshView.setXListViewListener(this);
		
        inflater = LayoutInflater.from(this);  
        footView = inflater.inflate(R.layout.footview, null, false);
        footView.setVisibility(View.GONE);
        // Added with null data and not selectable, so a click on it finds no item.
        findGoodFreshView.addFooterView(footView, null, false);

        headView = inflater.inflate(R.layout.type_search_head, null, false);
        findGoodFreshView.addHeaderView(headView, null, false);
        
        edit_Search = (EditText)headView.findViewById(R.id.edit_Search);
        image_Search = (ImageView)headView.findViewById(R.id.image_Search);
        image_Search.setOnClickListener(this);
        
        edit_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is handled; the keyboard is hidden and the key is consumed
				// even if a search is already pending.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager)getSystemService(
							 INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(edit_Search.getWindowToken(), 0);
					 if(!hasOpenLongPress && canRefresh){
							// Page count is reset before the request so the reply clears the old
							// results.
							curpagen = 1;						
							if(footView != null){
								footView.setVisibility(View.GONE);
							}
							keyWord = edit_Search.getText().toString();
							findGoods(TypeSearchActivity.this,-1,keyWord,curpagen,pagesize);
							canRefresh =false;
						}
					 handled = true;
				}
				return handled;
			}
		});
        
        

		this.findGoodadp = new TypeSearchAdapter(this,mImageLoader);
		this.findGoodFreshView.setAdapter(this.findGoodadp);
		this.findGoodadp.setDataList(m_findGood);
		

		this.findGoodFreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {			
				
				// The next page is requested only when scrolling has stopped at or past the last
				// goods row and hasNextPage is 1; it passes 0 as classifyId where the searches
				// pass -1.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  
	                     && lastItem >= findGoodadp.getCount() 
	                     && hasNextPage == 1){
					findGoods(view.getContext(),0,keyWord,curpagen,pagesize);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// For example, with rows 5 to 10 on screen, firstVisibleItem is 5 and
				// visibleItemCount is 6, giving 10; header rows are included in these positions.
				lastItem = firstVisibleItem + visibleItemCount-1;  
			}
		});
		
		
		this.findGoodFreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list's own adapter shifts positions past the header, and the header and
				// footer give null, so taps on them do nothing.
				goodsList item = (goodsList) parent.getAdapter().getItem(position);
				if(item != null){
					Intent intent = new Intent(TypeSearchActivity.this,
							ProductDeitActivty.class);
					intent.putExtra("goodsId",item.goodsId);
					intent.putExtra("issue",item.issue);
					view.getContext().startActivity(intent);
				}		
			}
		});

		
		if (keyWord != null) {
			findGoods(TypeSearchActivity.this, -1, keyWord, curpagen,
					pagesize);
		}
		
		
		main_title.setMenuNum(myApplication.getBillListSize());
		
		
	}

	/**
	 * Builds the request from the router and queues it; the reply always goes to netHandler, which
	 * tells pages apart only by curpagen.
	 */
	private void findGoods(Context context,int classifyId, String keyWord, int pageNum ,int pageSize) {
		
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				mainrouter.findGoods(classifyId, keyWord, pageNum, pageSize),
				netHandler);
		mQueue.add(postReq.getReq());
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.image_Search:
			if(!hasOpenLongPress && canRefresh){
				curpagen = 1;						
				keyWord = edit_Search.getText().toString();
				findGoods(TypeSearchActivity.this,-1,keyWord,curpagen,pagesize);
				canRefresh =false;
			}
			break;
		
		}
	}
	

	@Override
	public void onRefresh() {
		if(!hasOpenLongPress && canRefresh){
			curpagen = 1;						
			if(footView != null){
				footView.setVisibility(View.GONE);
			}
			// A pull-down refresh searches with whatever is in the box now, not the keyword the
			// activity was started with.
			keyWord = edit_Search.getText().toString();
			findGoods(TypeSearchActivity.this,-1,keyWord,curpagen,pagesize);
			canRefresh =false;
		}
	}

	@Override
	public void onLoadMore() {
	}
	
	


}
