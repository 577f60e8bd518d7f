/*
 * Shows a checkout for the items passed in as the "datalist" extra, totals their buySum, compares
 * that total with the user's balance and either proceeds directly or takes an external payment for
 * the shortfall. When there is no shortfall, pay opens balanceResultAct with the same list.
 * Otherwise a /dopay request is sent, its reply starts mIppWeiXing.pay, and the IppWeiXing
 * callback sends /payInfo to check the order. The order id passes between these steps through
 * DefPublic.mPayid, and every network reply arrives in the one netHandler, which tells the replies
 * apart by URL. balancetype, set in initView and by the two payment-option clicks, decides which
 * payType and type values are sent.
 */
package com.valsafen.db.main.lists;

import Model.list.balance_item;
import Model.my.dopay;
import Model.my.payInfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;
import net.fendarel.winRouter;

import pay.IppWeiXing;

import tool.GsonUtils;
import tool.Tools;

import widget.ListView.MyProductDeitListView;
import widget.MyPayPlant;
import widget.MySettingButton;
import widget.MyTextParser;
import widget.TitleMenu.MyMenu;
import widget.dialog.MboxDialog;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

/**
 * Acts as its own click listener and as the IppWeiXing callback target, so payment results come
 * back through callback and ErrCallback below.
 */
public class balanceAct extends BaseActivity implements View.OnClickListener,
		PullToRefreshSwipeMenuListView.IXListViewListener, IppWeiXing.IippCallback {

	MyMenu main_title;

	private MySettingButton prolist_mb = null;
	private MyProductDeitListView lv_goodsList = null;

	private MySettingButton bala_mb = null;
	private MySettingButton other_bala_mb = null;

	
	private MyPayPlant zhifb = null;
	private MyPayPlant weix = null;
	private Button pay = null;


	private ImageLoader mImageLoader;
	private balanceAdapter balanceadp;

	public RequestQueue mQueue = null;

	
	private ArrayList<balance_item> mDataList = null;
	
	/**
	 * Sum of buySum over mDataList, filled once in initView; the balance is compared against this
	 * value.
	 */
	private int mCountMoney = 0;
	/**
	 * Whole part of the balance minus mCountMoney; a negative value means the balance falls short.
	 */
	private float lesslost = 0;
	/**
	 * Amount still to pay: 0 when lesslost >= 0, otherwise -lesslost; it is sent as the price to
	 * /dopay.
	 */
	private float duobi =0;
	/**
	 * 0 means no external payment is needed, 1 selects payTypeZhifubao with type 0, and 2 selects
	 * payTypeWeixin with type 1; see onClick and netHandler.
	 */
	private int balancetype = 0;


	private int payTypeWeixin = 400 + 3;
	private int payTypeZhifubao = 400 + 1;
	
	/**
	 * Set from each /dopay reply; callback queries /payInfo only when this is non-null.
	 */
	private dopay mDopay = null;
	private payInfo mH5data = null;

	private IppWeiXing mIppWeiXing = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		// Created before initView, with this passed as both the context and the callback.
		mIppWeiXing = new IppWeiXing(this, this);
		setContentView(R.layout.list_balance_act);

		initView();
	}

	private void initView() {
		MyApplication application = (MyApplication) getApplication();
		mImageLoader = application.mImageLoader;
		mQueue = application.mQueue;

		main_title = (MyMenu) findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获得Intent传递来的Bundle
		mDataList = (ArrayList<balance_item>) getIntent().getExtras().getSerializable("datalist");
		// getExtras() must be non-null, or the line above throws; a null or empty list leaves
		// mCountMoney at 0, so lesslost is simply the balance.
		if (mDataList != null && mDataList.size() > 0) {

			for (int i = 0; i < mDataList.size(); i++) {
				mCountMoney = mCountMoney + mDataList.get(i).buySum;
			}
		}

		prolist_mb = (MySettingButton) findViewById(R.id.prolist_mb);
		prolist_mb.setOnClickListener(this);

		
		lv_goodsList = (MyProductDeitListView) findViewById(R.id.lv_goodsList);
		
	

		bala_mb = (MySettingButton) findViewById(R.id.bala_mb);
		other_bala_mb = (MySettingButton) findViewById(R.id.other_bala_mb);

		
		zhifb = (MyPayPlant) findViewById(R.id.zhifb);
		weix = (MyPayPlant) findViewById(R.id.weix);
		
		pay = (Button) findViewById(R.id.pay);

		
		zhifb.setOnClickListener(this);
		weix.setOnClickListener(this);

		pay.setOnClickListener(this);

		balanceadp = new balanceAdapter(this, mImageLoader);

		balanceadp.setDataList(mDataList);
		lv_goodsList.setAdapter(balanceadp);

		MyTextParser mytp = new MyTextParser();

		mytp.append(mCountMoney + "夺呗币",
				getResources().getDimensionPixelSize(R.dimen.txt_sp_18),
				getResources().getColor(R.color.db_color_d));

		prolist_mb.setRightTextParser(mytp);

		mytp = new MyTextParser();
		
		mytp.append("余额支付",
				getResources().getDimensionPixelSize(R.dimen.txt_sp_16),
				getResources().getColor(R.color.db_color_a));
		float drawMoney;
		// Prefers DefPublic.UserDeit and falls back to DefPublic.UserInfo, which must then be
		// non-null; donotDrawMoney is a string parsed with Integer.valueOf, so a non-integer value
		// throws NumberFormatException.
		if(DefPublic.UserDeit != null){
			int donotDrawMoneyval = 0;
			if(DefPublic.UserDeit.donotDrawMoney != null){
				donotDrawMoneyval = Integer.valueOf(DefPublic.UserDeit.donotDrawMoney);
			}
			drawMoney = DefPublic.UserDeit.drawMoney +donotDrawMoneyval;
		}else{
			int donotDrawMoneyval = 0;
			if(DefPublic.UserInfo.donotDrawMoney != null){
				donotDrawMoneyval = Integer.valueOf(DefPublic.UserInfo.donotDrawMoney);
			}
			drawMoney = DefPublic.UserInfo.drawMoney +donotDrawMoneyval;
		}
		mytp.append(
				"(余额：" + drawMoney + "夺呗币)",
				getResources().getDimensionPixelSize(R.dimen.txt_sp_12),
				getResources().getColor(R.color.db_color_e));
		bala_mb.setLeftTextParser(mytp);

		// The cast drops the fraction of the balance before subtracting: a balance of 40.5 against
		// a total of 50 gives lesslost = 40 - 50 = -10 and duobi = 10, while a balance of 60 gives
		// lesslost = 10 and duobi = 0.
		lesslost = (int)drawMoney-mCountMoney;
		duobi = (lesslost>=0)?0:lesslost*-1;

		mytp = new MyTextParser();
		mytp.append("还需支付",
				getResources().getDimensionPixelSize(R.dimen.txt_sp_14),
				getResources().getColor(R.color.db_color_c));
		mytp.append(duobi + "夺呗币",
				getResources().getDimensionPixelSize(R.dimen.txt_sp_12),
				getResources().getColor(R.color.db_color_d));
		other_bala_mb.setRightTextParser(mytp);
		
        // A shortfall preselects option 2 and highlights weix; otherwise both payment options are
        // disabled, so pay goes straight to the result screen.
        if(lesslost < 0){
        	balancetype = 2;
        	weix.setChooseBg(R.drawable.icon_balance_ok);			
		}else{
			balancetype = 0;
			weix.setEnabled(false);
			zhifb.setEnabled(false);
    	}
		

	}
	
	/**
	 * Builds the request through mainRouter and queues it on the application's shared queue; the
	 * reply is routed through netHandler.
	 */
	private void userStoreList(Context context, int pageNum, int pageSize, String token) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				mainrouter.userStoreList(token, "", pageNum, pageSize), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * Queues a /dopay request for price; the /dopay branch of netHandler turns its reply into an
	 * mIppWeiXing.pay call.
	 */
	private void dopay(Context context, String token, float price, int clientType, int payType, int type) {
		winRouter winrouter = new winRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				winrouter.dopay(token, price, clientType, payType, type), netHandler);
		mQueue.add(postReq.getReq());
	}
	
	/**
	 * Queues a /payInfo status query for payId; it is called from callback and from the retry
	 * button of the status-2 dialog.
	 */
	private void payInfo(Context context, String token, String payId) {

		winRouter winrouter = new winRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(winrouter.payInfo(token, payId),
				netHandler);
		mQueue.add(postReq.getReq());
	}
	
	/**
	 * Queues an /h5pay request; the reply carries a url, which netHandler opens in an external
	 * viewer.
	 */
	private void h5pay(Context context, String token, float price, int clientType, int payType, int type) {

		winRouter winrouter = new winRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(winrouter.h5pay(token, price, clientType, payType, type),
				netHandler);
		mQueue.add(postReq.getReq());
	}

	private NetHandler netHandler = new NetHandler() {

		@Override
		public void success(RequestBean bean, String response) {
			closeProgressDialog();

			// Replies are routed by a substring of the request URL, so each branch matches any URL
			// that contains that path.
			if (bean.getUrl().contains("/dopay")) {
				mDopay = GsonUtils.gsonElement2Bean(response, "data", dopay.class);
				
				
				if (mDopay != null) {
					// Defaults to the same value as payTypeWeixin; balancetype 1 or 2 picks the
					// matching field.
					int payType = 400+3;
					if(balancetype == 1){
						payType = payTypeZhifubao;
					}else if(balancetype == 2){
						payType = payTypeWeixin;
					}
					mIppWeiXing.pay(mDopay.transid, mDopay.appid, payType);
					// cporderid is stored globally so that callback and the retry dialog can query
					// /payInfo after the external payment returns.
					DefPublic.mPayid = mDopay.cporderid;
					
				} else {
					Tools.myToast(balanceAct.this, R.drawable.icon_toast_close, " ", Toast.LENGTH_SHORT);
				}
			}else if (bean.getUrl().contains("/payInfo")) {
				payInfo data = GsonUtils.gsonElement2Bean(response, "data", payInfo.class);
				if (data != null) {
					// Status 1 adds the paid price to the local balance, sends a
					// BROADCAST_USER_DEIT broadcast so that listeners can refresh, and opens
					// balanceResultAct with the same item list to place the purchase.
					if(data.status==1){
						DefPublic.UserInfo.drawMoney = DefPublic.UserInfo.drawMoney + data.price;
						Intent intents = new Intent();
						intents.setAction(DefPublic.BROADCAST_USER_DEIT);
						sendBroadcast(intents);
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("datalist", mDataList);
						Tools.refreshTo(balanceAct.this, balanceResultAct.class, bundle);
					}else if(data.status==2){
						
						//分别设置Title，Message，Positive Button，Negative
						//Button相关属性。
						MboxDialog.Builder dialog = new MboxDialog.Builder(
								balanceAct.this);
						// The status-2 dialog offers a retry that re-queries /payInfo with the
						// saved DefPublic.mPayid; the cancel button only closes the dialog.
						dialog.setTitle("提示");
						dialog.setMessage("查询订单失败");

						dialog.setLeftBtn("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						dialog.setRightBtn("重试",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Retry is skipped without notice if the user, the token
										// or the saved order id is null.
										if (DefPublic.UserInfo != null
												&& DefPublic.UserInfo.token != null
												&& DefPublic.mPayid != null) {
											payInfo(balanceAct.this,
													DefPublic.UserInfo.token,
													DefPublic.mPayid);
										}
									}
								});
						MboxDialog mdialog = dialog.create();
						mdialog.show();
					}else{
						// Any other status only shows a toast and stays on this screen.
						Tools.myToast(balanceAct.this, R.drawable.icon_toast_close, "充值登记!", Toast.LENGTH_SHORT);	
					}
				}
			}else if(bean.getUrl().contains("/h5pay")){
				// The /h5pay reply is also parsed into payInfo; its payId replaces
				// DefPublic.mPayid, and its url is opened with ACTION_VIEW.
				mH5data = GsonUtils.gsonElement2Bean(response, "data", payInfo.class);
				if(mH5data != null){
					DefPublic.mPayid = mH5data.payId;
					Uri uri = Uri.parse(mH5data.url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		}

		@Override
		public void error(RequestBean bean, String error) {
			// Every network error shows its text as a toast; no retry is made.
			closeProgressDialog();
			Tools.myToast(balanceAct.this, R.drawable.icon_toast_close, error, Toast.LENGTH_SHORT);
		}
	};

	private Handler regHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	
	int time = 60;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prolist_mb:
			if (lv_goodsList != null) {
				// Each click toggles the item list between visible and gone.
				if (lv_goodsList.getVisibility() == View.GONE) {
					lv_goodsList.setVisibility(View.VISIBLE);			
				} else {
					lv_goodsList.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.weix:
			// Options 1 and 2 exclude each other: each click sets balancetype and swaps the two
			// highlight drawables.
			balancetype = 2;
			weix.setChooseBg(R.drawable.icon_balance_ok);
			zhifb.setChooseBg(R.drawable.icon_list_c1);

			break;
		case R.id.zhifb:
			balancetype = 1;
			weix.setChooseBg(R.drawable.icon_list_c1);
			zhifb.setChooseBg(R.drawable.icon_balance_ok);
		
			break;

		case R.id.pay:
			// With a shortfall, /dopay is sent with clientType and payType fixed at 1, and
			// balancetype picks type 0 or 1; with no shortfall, the purchase screen opens
			// directly.
			if(duobi>0){
				if(balancetype == 1){
					dopay(this, DefPublic.UserInfo.token, duobi, 1, 1, 0);
				}else if(balancetype == 2){
					dopay(this, DefPublic.UserInfo.token, duobi, 1, 1, 1);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putSerializable("datalist", mDataList);
				Tools.refreshTo((Activity) v.getContext(), balanceResultAct.class, bundle);
			}
			
	
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Converts dp to pixels with the screen density and truncates the result, so 10dp at density
	 * 1.5 gives 15px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}

	@Override
	public void callback(int resultCode, String signvalue, String resultInfo, boolean isPaySuccess) {
	
		// isPaySuccess and resultCode are not read here; once a /dopay reply exists, the server's
		// /payInfo status decides the outcome.
		if(mDopay != null){
			payInfo(this, DefPublic.UserInfo.token, DefPublic.mPayid);
		}else{
			Tools.myToast(balanceAct.this, R.drawable.icon_toast_ok, resultInfo, Toast.LENGTH_SHORT);
		}
		
		
		
	}

	@Override
	public void ErrCallback(int resultCode, String signvalue, String resultInfo) {
		// Only shows resultInfo; mDopay and DefPublic.mPayid keep their values.
		Tools.myToast(this, R.drawable.icon_toast_close, resultInfo, Toast.LENGTH_SHORT);
	}
}
