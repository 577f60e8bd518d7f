/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list where swiping a row reveals
 * a delete button, and a footer row opens the add-address screen. Requests are built by
 * userRouter, wrapped in NormalPostRequest with the shared netHandler, and added to the
 * application-wide Volley queue. The handler tells the responses apart by URL: a list response
 * replaces the whole list, and a delete response shows a toast and reloads the list. The list is
 * reloaded on create, on return from another activity and on pull-down refresh, each time only
 * when DefPublic.UserInfo and its token are non-null.
 */
package com.valsafen.db.main.my;

import Model.HeadModel;
import Model.my.addrLists;
import Model.my.userAddrList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.TitleMenu.MyMenu;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;
import widget.pullorefreshSwipeMenu.SwipeMenu;
import widget.pullorefreshSwipeMenu.SwipeMenuCreator;
import widget.pullorefreshSwipeMenu.SwipeMenuItem;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener{
	
    private int curPageNum = 0;// 当前页
    private int pageNum = 1;// 页增量
    private int pageSize = DefPublic.PAGE_SIZE;// 页大小
    private int lastItem = 0;// 最后item
    private int classifyId;

    private PullToRefreshSwipeMenuListView addrListsFreshView;//地址列表

    private ArrayList<addrLists> m_addrLists;
	private addrListAdapter addrListsadp;//地址列表适配器

    private ImageLoader mImageLoader;
    private View footView;
    private LayoutInflater inflater;
    EditText ask_input;
    private TextView tv_num;
    
    public RequestQueue mQueue = null;
    /**
     * One handler serves both requests, so each branch is chosen by a URL substring. The refresh
     * spinner and progress dialog are closed first on every response, including an unmatched URL,
     * so the UI never stays stuck loading.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean req, String content) {
            closeProgressDialog();
            addrListsFreshView.stopRefresh();
            if(req.getUrl().contains("/userAddrList")){
            	// The "data" element is mapped to userAddrList. When that yields null, the current
            	// rows stay on screen. Otherwise clear plus addAll replaces every row, so a
            	// refresh never appends duplicates.
            	userAddrList data = GsonUtils.gsonElement2Bean(content, "data", userAddrList.class);
                if (data != null) {
                	m_addrLists.clear();
                    m_addrLists.addAll(data.addrList);
                    addrListsadp.setDataList(m_addrLists);
                    addrListsFreshView.setAdapter(addrListsadp);
                }
            }else if(req.getUrl().contains("/delAddr")){
            	// A delete response toasts the head message and then fetches the list again. That
            	// brings the server's list back over the row that was already removed locally in
            	// the swipe-menu handler.
            	HeadModel data = GsonUtils.gsonElement2Bean(content, "head", HeadModel.class);
                if (data != null) {
                	Tools.myToast(MyAddressActivity.this, R.drawable.icon_toast_close, data.getMsg(), Toast.LENGTH_SHORT);
                	userAddrList(MyAddressActivity.this,DefPublic.UserInfo.token);
                }
            }
        }

        @Override
        public void error(RequestBean req, String errStr) {
            // Only failed deletes are reported. A failed list load just ends the spinners and
            // keeps the rows that were already shown.
            addrListsFreshView.stopRefresh();
            closeProgressDialog();
            if(req.getUrl().contains("/delAddr")){
            	Tools.myToast(MyAddressActivity.this, R.drawable.icon_toast_close, errStr, Toast.LENGTH_SHORT);
            }
        }
    };
    private Handler regHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    int time = 60;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarSupportNavigateUp();
        setContentView(R.layout.my_address_act);
        initView();
    }

    private void initView() {
        MyApplication application = (MyApplication) this.getApplication();
        mImageLoader = application.mImageLoader;
        mQueue = application.mQueue;

        MyMenu main_title = (MyMenu) findViewById(R.id.main_title);
        main_title.setOn_back_ly(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAddressActivity.this.finish();
            }
        });
		
		// Defaults to 0 when the launching intent carries no "classifyId" extra.
		classifyId = this.getIntent().getIntExtra("classifyId", 0);
        m_addrLists = new ArrayList<addrLists>();
        MyMenu mymenu = (MyMenu) findViewById(R.id.main_title);
        mymenu.setOn_back_ly(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAddressActivity.this.finish();
            }
        });

        addrListsFreshView = (PullToRefreshSwipeMenuListView) findViewById(R.id.addrListsFreshView);
        addrListsFreshView.setPullRefreshEnable(true);
        addrListsFreshView.setPullLoadEnable(true);
        addrListsFreshView.setXListViewListener(this);
        
        addrListsadp  = new addrListAdapter(this, mImageLoader);
        addrListsadp.setDataList(m_addrLists);
        
        // Every row gets the same single red "删除" item. It is added first, so it has index 0,
        // which is the only case the menu-click handler acts on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
			            @Override
			            public void create(SwipeMenu menu) {
			                SwipeMenuItem openItem = new SwipeMenuItem( getApplicationContext());
			                openItem.setBackground(getResources().getDrawable(R.drawable.bg_btn_redline_redface));
			                // The 90 dp width is converted to pixels for the current screen. At
			                // density 2.0 the item is 180 px wide.
			                openItem.setWidth(dp2px(90));
			                openItem.setTitle("删除");
			                openItem.setTitleSize(18);
			                openItem.setTitleColor(Color.WHITE);
			                menu.addMenuItem(openItem);
			            }
			        };
        addrListsFreshView.setMenuCreator(creator);

        inflater = LayoutInflater.from(this);
        footView = inflater.inflate(R.layout.my_address_footview, null,false);
        addrListsFreshView.addUserFooterView(footView);
		// The footer opens MyNewAddressActivity in add mode (type 0) with request code 0. Starting
		// it for a result is what makes onActivityResult reload the list when the user comes back.
		footView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
				            bundle.putInt("type", 0);
				            bundle.putString("title", "添加地址");
				            Intent intent = new Intent();
				            intent.putExtras(bundle);
				            intent.setClass(MyAddressActivity.this, MyNewAddressActivity.class);
				            startActivityForResult(intent,0,bundle);
										}
					
				});
        
        addrListsFreshView.setAdapter(addrListsadp);
        addrListsFreshView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	// The position indexes m_addrLists directly, so the list the adapter shows and
            	// this list must stay the same object. The delete request is sent first, then the
            	// row is removed at once without waiting for the server.
            	addrLists item = m_addrLists.get(position);
            	switch (index) {
                case 0:
                    // delete
					delAddr(MyAddressActivity.this,item.addrId, DefPublic.UserInfo.token);
			    	m_addrLists.remove(position);
		            addrListsadp.notifyDataSetChanged();
                    break;
                default:
                	break;
            	};
            }
        });
        
        addrListsFreshView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
        
        // The long-click toast shows the row index. Returning false leaves the event unconsumed.
        addrListsFreshView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                            @Override
                                                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                                                                return false;
                                                            }
                                                        }
        );
		
		// The first load runs only when a user and token are present, as do the later reloads
		// (onActivityResult, onRefresh).
		if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
            openProgressDialog();
            userAddrList(this,DefPublic.UserInfo.token);
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
			userAddrList(this,DefPublic.UserInfo.token);
		}
	}

	/**
	 * mQueue is assigned in initView, so this must not be called before initView has run. The
	 * response arrives in netHandler.success under the "/userAddrList" branch.
	 */
	private void userAddrList(Context context, String token) {
    	userRouter userrouter = new userRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(userrouter.userAddrList(token), netHandler);
        mQueue.add(postReq.getReq());
    }
    /**
     * The response is handled by the "/delAddr" branches of netHandler, which toast the outcome
     * and, on success, reload the list.
     */
    private void delAddr(Context context, int addrId, String token) {
    	userRouter userrouter = new userRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(userrouter.delAddr(addrId, token), netHandler);
        mQueue.add(postReq.getReq());
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nomal:
			Bundle bundle = new Bundle();
			Tools.refreshTo(this, SettingNormalHtml5Activity.class, bundle);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
			userAddrList(this,DefPublic.UserInfo.token);
		}
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Converts dp to whole pixels for this screen's density, dropping any fraction. For example,
	 * 90 dp at density 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, MyAddressActivity.this.getResources().getDisplayMetrics());
    }
}
