/*
 * Shows the user's stored goods in a pull-to-refresh list with swipe-to-delete, lets the user
 * select goods and set quantities, and sums the selection into a footer before opening balanceAct.
 * Pages are fetched by userStoreList and deletions sent by delStoreGoods; both responses arrive at
 * netHandler, which tells them apart by URL. pageNum names the next page to request: a successful
 * list response increments it, and a refresh or a successful delete resets it to 1, which makes
 * the next response replace the list instead of appending. m_storeList is the very list the
 * adapter displays, so the handler edits it directly and the adapter reports changes back through
 * OnValueRefresh.
 */
package com.valsafen.db.main.lists;

import Model.HeadModel;
import Model.duobao.storeLists;
import Model.duobao.userStoreList;
import Model.list.balance_item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.adapter.SwipeAdapter;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.MyTextParser;
import widget.TitleMenu.MyMenu;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;
import widget.pullorefreshSwipeMenu.SwipeMenu;
import widget.pullorefreshSwipeMenu.SwipeMenuCreator;
import widget.pullorefreshSwipeMenu.SwipeMenuItem;

public class collectListAct extends BaseActivity  implements  View.OnClickListener,PullToRefreshSwipeMenuListView.IXListViewListener ,SwipeAdapter.OnRefreshListener  {
	 private LayoutInflater inflater;
	 private PullToRefreshSwipeMenuListView  collectFreshView;//我的收藏
	 private ArrayList<storeLists> m_storeList;//收藏列表
	 private View footView;
	 public RequestQueue mQueue = null;
	 private collectAdapter collectadp;
	 /**
	  * Selected goods as balance_item entries; rebuilt by OnValueRefresh and passed to balanceAct.
	  */
	 public ArrayList<balance_item> mDataList = new ArrayList<balance_item>();//用于结算的
	 private  TextView  sell_txt;
	 private TextView balance;//结算按钮
	 private int classifyId;//分类id
	 private int curPageNum = 0;
	 private int pageNum = 1;
	 private int pageSize =DefPublic.PAGE_SIZE;//每个页面数量
     private int hasNextPage = 0;
     /**
      * Page count from the last list response; onLoadMore stops requesting once pageNum exceeds
      * it.
      */
     private int pagenumber = 1;
     private int lastItem = 0;
     /**
      * Number of selected goods, recomputed by OnValueRefresh; the balance button refuses to
      * proceed while it is 0.
      */
     private int count = 0;  //总共参与了几项
     private int delIndex = 0;
     /**
      * onRefresh sets this false when it sends a request and either response sets it true again,
      * so repeated pulls do not stack requests.
      */
     private boolean canRefresh =true; //为真的时候才能刷新
	 /**
	  * While true, onRefresh and onLoadMore do nothing; both responses reset it to false.
	  */
	 private boolean hasOpenLongPress =false;//长按开启标识
	 private  TextView  tv_num;
	 private ImageLoader  mImageLoader;
	 /**
	   * 请求处理
	   */
	  
	  private NetHandler netHandler = new NetHandler(){
		@Override
        public void success(RequestBean bean, String result) {
             closeProgressDialog();
             // Both requests share this handler, so the URL decides which branch handles the
             // response.
             if(bean.getUrl().contains("/userStoreList")){//获取收藏列表的处理
            	 canRefresh= true;
            	 hasOpenLongPress = false;
            	 collectFreshView.stopRefresh();
            	 collectFreshView.stopLoadMore();
            	 // A null result or null storeList leaves the list, pageNum and the footer
            	 // unchanged, though the spinners are already stopped.
            	 userStoreList data = GsonUtils.gsonElement2Bean(result, "data", userStoreList.class);
             if (data != null  && data.storeList != null) {
				// pageNum still holds the page just requested, so 1 means a fresh load and old
				// rows are dropped; after loading page 2, for example, it becomes 3 for the next
				// load-more.
				if (pageNum == 1) {
					m_storeList.clear();
				}
				pageNum++;
				m_storeList.addAll(data.storeList);
				collectadp.setDataList(m_storeList);
				pagenumber = data.pageCount;
				// The footer is recomputed because a fresh load replaces items and with them their
				// selections.
				OnValueRefresh(m_storeList);
				}	
             }else if(bean.getUrl().contains("/delStoreGoods")){
            	 // A head code of 1 marks success; the list is then reloaded from page 1 instead
            	 // of removing the row locally.
            	 HeadModel data = GsonUtils.gsonElement2Bean(result, "head", HeadModel.class);
            	 if(data!= null ){
            		 if(data.getCode()==1){
            			 if (collectadp!=null && DefPublic.UserInfo != null
         						&& DefPublic.UserInfo.token != null) {
            		     canRefresh=true;
         				 pageNum=1;
         			     userStoreList(collectListAct.this,pageNum,pageSize,DefPublic.UserInfo.token);
            			 }
            		 Tools.myToast(collectListAct.this,R.drawable.icon_toast_ok,
								data.getMsg(), Toast.LENGTH_SHORT);
            			 
            			 }
            	 }else{
            		 // Shown when the head element cannot be parsed.
            		 Tools.myToast(collectListAct.this, R.drawable.icon_toast_close, "删除失败！", Toast.LENGTH_SHORT);
            	 }
            	 
             }
		   }
		@Override
			public void error(RequestBean bean, String msg) {
			    closeProgressDialog();
                Tools.myToast(collectListAct.this,R.drawable.icon_toast_close,msg,Toast.LENGTH_SHORT);
                canRefresh= true;
           	    hasOpenLongPress = false;//为假时不能长按开启
           	    collectFreshView.stopRefresh();//下拉刷新控件停止刷新
           	    collectFreshView.stopLoadMore();
           	    //如果是第一次刷新就清空数据区
           	    if (pageNum == 1){ 
					m_storeList.clear();
					collectadp.notifyDataSetChanged();
					OnValueRefresh(m_storeList);
				}
			}
	 };
	 private Handler regHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
			}
		};

		int time = 60;
	
		
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setActionBarSupportNavigateUp();
			setContentView(R.layout.list_collect_act);
			initView();
		}
	 //初始化View
	 private  void initView(){
		 // The image loader and request queue are shared from the Application object.
		 MyApplication application = (MyApplication) getApplication();
		 mImageLoader =application.mImageLoader;//图片加载器来自于Application
		 mQueue = application.mQueue;
		 classifyId =getIntent().getIntExtra("classifyId",0);//获取分类id
		 m_storeList = new ArrayList<storeLists>();
		    MyMenu mymenu=(MyMenu) findViewById(R.id.main_title);
		    mymenu.setOn_back_ly(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		  });
		 sell_txt = (TextView) findViewById(R.id.sell_txt);
		 balance=(TextView) findViewById(R.id.balance);//结算
		 balance.setOnClickListener(this);
	     collectFreshView=(PullToRefreshSwipeMenuListView) findViewById(R.id.collectFreshView);
	     collectFreshView.setPullRefreshEnable(true);//设置下拉刷新
	     collectFreshView.setPullLoadEnable(true);//设置上拉加载
	     collectFreshView.setXListViewListener(this);
	 	 // A row's delete button looks the item up in m_storeList by position, which matches
	 	 // because the adapter shows this same list.
	 	 collectadp= new collectAdapter(this,mImageLoader, new collectAdapter.IOnItemRightClickListener() {
			
			// 删除事件
			@Override
			public void onRightClick(View v, int position) {
				if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
				storeLists items = m_storeList.get(position);//点击删除后进行网络请求
            	delStoreGoods(collectListAct.this,items.collectionId,DefPublic.UserInfo.token);//param1:上下文 param2:收藏id param3:token
				}
				
			}
		});
	 inflater=LayoutInflater.from(collectListAct.this);
	 // The footer is added hidden and not selectable, before setAdapter is called.
	 footView= inflater.inflate(R.layout.footview, null,false);
     footView.setVisibility(View.GONE);//隐藏起来
     collectFreshView.addFooterView(footView, null, false);
	 collectadp.setOnValueChangeListener(this);//设置计算器的监听
	 // The adapter gets the same list object, so later clear and addAll calls here appear after
	 // notifyDataSetChanged.
	 collectadp.setDataList(m_storeList);//列表赋值collectadp adapter的列表设置
	 collectFreshView.setAdapter(collectadp);
	 // Each row gets exactly one menu item, so index 0 in the click listener below is that delete
	 // item.
	 SwipeMenuCreator creator = new SwipeMenuCreator() {
         @Override
         public void create(SwipeMenu menu) {
             // 添加右按钮
             SwipeMenuItem openItem = new SwipeMenuItem(
                     getApplicationContext());
             openItem.setBackground(getResources().getDrawable(R.drawable.bg_btn_redline_redface));
             openItem.setWidth(dp2px(90));
             openItem.setTitle("删除");
             openItem.setTitleSize(18);
             openItem.setTitleColor(Color.WHITE);
             menu.addMenuItem(openItem);
     }
	 };
     collectFreshView.setMenuCreator(creator);//左右滑动item显示
     // listener item click event
     collectFreshView
             .setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
                 @Override
                 public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                	 storeLists lists = m_storeList.get(position);
                     switch (index) {
                     // The only menu item sends the same delete request as the row's delete
                     // button, and only with a token.
                     case 0:
                    	 
                        	if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
        					storeLists items = m_storeList.get(position);//点击删除后进行网络请求
                        	delStoreGoods(collectListAct.this,items.collectionId,DefPublic.UserInfo.token);//param1:上下文 param2:收藏id param3:token
        					}
                         break;
                     }
                 }
             });

     collectFreshView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
         @Override
         public void onSwipeStart(int position) {
             // swipe start
         }

         @Override
         public void onSwipeEnd(int position) {
             // swipe end
         }
     });
      // Without a token no first page is requested, no dialog opens and the list stays empty.
      if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {	//获取用户
    	openProgressDialog();
		canRefresh =true;
    	userStoreList(this,pageNum,pageSize,DefPublic.UserInfo.token);//页码1/页面显示条目 /token 
    } 
	 }
	
	 /**
	     * dp转换px
	     *
	     * @param dp
	     *            以dp为单位的值
	     * @return 像素值
	     */
	    private int dp2px(int dp) {
	        // Converts by screen density; for example, 90 dp at a density of 2 gives 180 pixels,
	        // the delete item's width.
	        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                dp, getResources().getDisplayMetrics());
	    }
		// 获取收藏列表
		private void userStoreList(Context context, int pageNum, int pageSize,
				String token) {
			// The request is queued on the shared Volley queue and its response reaches
			// netHandler.
			mainRouter mainrouter = new mainRouter(context);

			NormalPostRequest postReq = new NormalPostRequest(
					mainrouter.userStoreList(token,"",pageNum,pageSize), netHandler);
			mQueue.add(postReq.getReq());
		}

		//删除收藏列表
		private void delStoreGoods(Context context, int collectionId,
				String token) {
			
			mainRouter mainrouter = new mainRouter(context);
			NormalPostRequest postReq = new NormalPostRequest(mainrouter.delStoreGoods(collectionId, token), netHandler);
			mQueue.add(postReq.getReq());
			
		}
	 
	 @Override
	public void  onClick(View v){	
		 // mDataList is normally filled already by OnValueRefresh; the loop below rebuilds it only
		 // when it is empty.
		 switch (v.getId()) {
			case R.id.balance://结算
				if (count <= 0)
				{
					Tools.myToast(this,R.drawable.icon_toast_close,
							"请选择要夺宝的商品", Toast.LENGTH_SHORT);
				}else 
				{
					Bundle bundle=new Bundle();
					if (mDataList.size() <= 0)
					{
						for (int i = 0; i < m_storeList.size(); i++) 
						{
							storeLists goodsl = m_storeList.get(i);
							if (goodsl.isChoose) 
							{
								balance_item bitem = new balance_item();
								bitem.title = goodsl.title;
								bitem.buySum = goodsl.myCaluclateVal;
								bitem.goodsId = goodsl.goodsId;
								bitem.issue= goodsl.issue;
								bitem.priceSum = bitem.buySum;
								mDataList.add(bitem);
							}
						}
					}
					// The selection travels to balanceAct as a Serializable extra under the key
					// datalist.
					bundle.putSerializable("datalist",mDataList);
					Tools.refreshTo((Activity)v.getContext(), balanceAct.class,bundle);
				}
				break;
			default:
				break;
		}
		 
	 }
	@Override
	public void onRefresh() {
		// Ignored while a refresh is pending or without a token; pageNum returns to 1 so the
		// response clears the list before adding.
		if (!hasOpenLongPress)
		{
			//当为真时，可以刷新
		if (canRefresh && DefPublic.UserInfo != null && DefPublic.UserInfo.token != null)
		{
			pageNum = 1;
			userStoreList(this, pageNum, pageSize,
					DefPublic.UserInfo.token);
			canRefresh = false;
		}}
	}

	@Override
	public void onLoadMore() {
		if (!hasOpenLongPress)
		{
		if (canRefresh)
		{
			// Another page is requested only while pageNum is not past the server's pageCount, and
			// only with a logged-in user. pageNum already points at the next page.
			if (pageNum <= pagenumber && DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) 
			{

				// pageNum is not advanced here; the success handler does that once the page
				// arrives.
				userStoreList(this, pageNum, pageSize,
						DefPublic.UserInfo.token);//加载下一页
				canRefresh = true;
				hasOpenLongPress = false;//为假不能长按
			}
			else 
			{
				// With no further page, the load-more footer is stopped here because no response
				// will arrive to stop it.
				canRefresh = true;
				hasOpenLongPress = false;
				collectFreshView.stopLoadMore();
			}
		}
		}
		
	}

	

		/***
		 * 设置底部总和
		 */
		@Override
		public void OnValueRefresh(Object dataList) 
		{
			// Called by the adapter after each selection or quantity change and by the handler
			// after loads; mDataList, count and the total are rebuilt from scratch from isChoose
			// and myCaluclateVal. For example, two selected goods with values 3 and 5 give count 2
			// and a total of 8.
			int num = 0;
			count = 0;
			// The cast holds because every caller passes m_storeList, an ArrayList.
			ArrayList<storeLists> dataL=(ArrayList<storeLists>) dataList;
			mDataList.clear();
			// With a null list mDataList and count are already reset, but the footer text is left
			// as it was.
			if (dataList != null) 
			{
				for (int i = 0; i < dataL.size(); i++) 
				{
					storeLists goodsl = dataL.get(i);
					if (goodsl.isChoose) //如果为真
					{
						balance_item bitem = new balance_item();
						bitem.title = goodsl.goodInfo.title;
						bitem.buySum = goodsl.myCaluclateVal;
						bitem.goodsId = goodsl.goodInfo.goodsId;
						bitem.issue=goodsl.issueInfo.issue;
						bitem.priceSum =  bitem.buySum;
						mDataList.add(bitem);
						num += bitem.priceSum;
						count++;
					}
				}
				// The footer text is built from three segments, with only the total drawn in
				// db_color_g.
				MyTextParser textParser = new MyTextParser();
				textParser.append("共选择" + count + "件奖品,总计",
						getResources().getDimensionPixelSize(R.dimen.txt_sp_14),
						getResources().getColor(R.color.db_color_e));
				textParser.append("" + num,
						getResources().getDimensionPixelSize(R.dimen.txt_sp_14),
						getResources().getColor(R.color.db_color_g));
				textParser.append("夺喽币",
						getResources().getDimensionPixelSize(R.dimen.txt_sp_14),
						getResources().getColor(R.color.db_color_e));
				textParser.parse(sell_txt);
			}
		}
		
	
}
