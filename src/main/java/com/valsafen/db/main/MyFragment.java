/*
 * Builds the account screen: it shows a logged-in or a logged-out panel depending on whether the
 * static DefPublic.UserInfo is set, and wires every entry to another screen or to the login
 * screen. Data flows from three POST requests on the host activity's Volley queue into one shared
 * netHandler, which tells the replies apart by URL path and writes into the views and into
 * DefPublic. A getUserInfo reply stores its data in DefPublic.UserDeit and UserInfo, then calls
 * initViews, which fires a new baseInfo request. onCreateView must run first, because it sets
 * mQueue, mImageLoader and v before initViews uses them. Broadcasts, login results and onResume
 * all trigger these refreshes.
 */
package com.valsafen.db.main;

import Model.duobao.getUserInfo;
import Model.my.baseInfo;
import Model.my.loadFootImages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseFragment;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;
import com.valsafen.db.main.my.MyAddressActivity;
import com.valsafen.db.main.my.MyBalanceRecordFragment;
import com.valsafen.db.main.my.MyCheckInActivity;
import com.valsafen.db.main.my.MyEditUserInfoActivity;
import com.valsafen.db.main.my.MyMoneyActivity;
import com.valsafen.db.main.my.MyPointHtml5Activity;
import com.valsafen.db.main.my.MyRecordActivity;
import com.valsafen.db.main.my.MyWinRecord.MyWinRecordActivity;
import com.valsafen.db.main.my.setting.SettingActivity;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;
import net.fendarel.winRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.CircularImage.CircularImage;
import widget.ListView.MyListView;

public class MyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Borrowed from MainActivity in onCreateView; every request method adds to it, so none of them
	 * may run before onCreateView.
	 */
	public RequestQueue mQueue = null;
	public MyApplication mApplication = null;
	/**
	 * Host activity cast to MainActivity; used as the context and launcher for each login intent.
	 */
	MainActivity firstAct = null;
	private TextView   donotDrawMoney;
	private ImageLoader mImageLoader;
	private ImageView company;
	private int pagenumber = 1;
	private int pagesize = DefPublic.PAGE_SIZE;
	MyListView guildFreshView;
	/**
	 * Root view inflated in onCreateView; initViews is re-run against it after replies, login
	 * results and broadcasts.
	 */
	private View v;
	private LayoutInflater inflater;
	private TextView friend1_status,addr1_status,check1_status,companytxt;
	/**
	 * Last parsed baseInfo reply; stays null until the first reply parses and is read by the
	 * scoring click.
	 */
	private baseInfo mbaseInfo  = null;
	private   RelativeLayout  login;
	private   RelativeLayout  loginout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    inflater =(LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.my_fragment, null);
		// The cast throws ClassCastException if this fragment is hosted by any activity other than
		// MainActivity.
		firstAct = (MainActivity) getActivity();
		mImageLoader = ((MyApplication )firstAct.getApplication()).mImageLoader;
		mApplication = ((MyApplication )firstAct.getApplication());
		mQueue = firstAct.mQueue;
		// initViews needs mImageLoader and mQueue already set, since it loads avatars and sends
		// the baseInfo request.
		initViews(v);
		//注册监听，刷新UI
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DefPublic.BROADCAST_LOGINOUT);
		intentFilter.addAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
		intentFilter.addAction(DefPublic.BROADCAST_USER_DEIT);//用户信息
		intentFilter.addAction(DefPublic.BROADCAST_CHECKIN);//签到
		intentFilter.addAction(DefPublic.BROADCAST_LOGININ);//登陆
		// Paired with the unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(mBroadcastRec, intentFilter);
		return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * Rebuilds the whole screen from v on each call: picks the panel, binds listeners, shows the
	 * balance, loads avatars and starts a baseInfo request. Calling it again re-finds each view
	 * and re-binds its listener.
	 */
	private void initViews(View v) {
		 RelativeLayout loginout = (RelativeLayout) v.findViewById(R.id.loginout);
		 RelativeLayout login = (RelativeLayout) v.findViewById(R.id.login);
     // Login state is taken only from DefPublic.UserInfo being non-null; the token is not checked
     // here.
     if(DefPublic.UserInfo == null)
		{
			loginout.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
		}else{
			loginout.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
      }
		TextView username2 = (TextView)loginout.findViewById(R.id.username2);
		TextView username1 = (TextView)login.findViewById(R.id.username1);
		RelativeLayout setting2 = (RelativeLayout)loginout.findViewById(R.id.setting2);
		RelativeLayout setting1 = (RelativeLayout)login.findViewById(R.id.setting1);
		username2.setOnClickListener(this);
		username1.setOnClickListener(this);
		setting2.setOnClickListener(this);
		setting1.setOnClickListener(this);

		// Kept in a field so netHandler can update the balance text without finding the view
		// again.
		donotDrawMoney = (TextView)login.findViewById(R.id.donotDrawMoney);

		TextView buyRecord = (TextView)login.findViewById(R.id.buyRecord);
		TextView winRecord = (TextView)login.findViewById(R.id.winRecord);
		TextView scoring = (TextView)login.findViewById(R.id.scoring);
		RelativeLayout edit = (RelativeLayout)login.findViewById(R.id.edit);
		edit.setOnClickListener(this);
		CircularImage userLogo2 = (CircularImage)loginout.findViewById(R.id.userLogo2);
		CircularImage userLogo1 = (CircularImage)login.findViewById(R.id.userLogo1);

		LinearLayout money = (LinearLayout)login.findViewById(R.id.money);
		money.setOnClickListener(this);

		userLogo2.setOnClickListener(this);


		if(DefPublic.UserInfo!=null){
			// Balance is the parsed donotDrawMoney string plus drawMoney, e.g. "30" and 12 give
			// 42.0, shown as "余额: 42.0夺呗币"; without UserDeit it falls back to the cached UserInfo
			// value.
			float donotDrawMoneyval = 0;
			if(DefPublic.UserDeit!=null && DefPublic.UserDeit.donotDrawMoney!=null){
				// Integer.valueOf throws NumberFormatException if the string is not a whole
				// number.
				donotDrawMoneyval  = Integer.valueOf(DefPublic.UserDeit.donotDrawMoney).intValue();
				donotDrawMoneyval += DefPublic.UserDeit.drawMoney;;
			}else if(DefPublic.UserDeit!=null){
				donotDrawMoneyval = DefPublic.UserDeit.drawMoney;
			}else{
				donotDrawMoneyval = DefPublic.UserInfo.drawMoney;
			}

			donotDrawMoney.setText("余额: "+donotDrawMoneyval+"夺呗币");

			username1.setText(DefPublic.UserInfo.username);
			// These three record entries get listeners only when logged in.
			buyRecord.setOnClickListener(this);;
			winRecord.setOnClickListener(this);;
			scoring.setOnClickListener(this);;
			if(DefPublic.UserInfo.userLogo != null){
				// Volley ImageLoader listener: no placeholder while loading (0) and the default
				// head image on error.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(userLogo1, 0,R.drawable.icon_my_defhead);
				mImageLoader.get(DefPublic.UserInfo.userLogo, listener);

				ImageLoader.getImageListener(userLogo2, 0,R.drawable.icon_my_defhead);
				mImageLoader.get(DefPublic.UserInfo.userLogo, listener);
			}
		}

		RelativeLayout addr = (RelativeLayout)v.findViewById(R.id.addr);
		addr.setOnClickListener(this);

		RelativeLayout check = (RelativeLayout)v.findViewById(R.id.check);
		check.setOnClickListener(this);

		RelativeLayout friend = (RelativeLayout)v.findViewById(R.id.friend);
		friend.setOnClickListener(this);

		LinearLayout bingos = (LinearLayout)v.findViewById(R.id.bingos);
		bingos.setOnClickListener(this);
		LinearLayout recharge = (LinearLayout)v.findViewById(R.id.recharge);
		recharge.setOnClickListener(this);

		addr1_status = (TextView)v.findViewById(R.id.addr1_status);

		friend1_status = (TextView)v.findViewById(R.id.friend1_status);

		check1_status = (TextView)v.findViewById(R.id.check1_status);

		company = (ImageView)v.findViewById(R.id.company);

		if(DefPublic.UserInfo!=null) {
			// baseInfo is requested even when logged out, with an empty token; the address and
			// check-in badges are hidden in that case.
			baseInfo( getActivity(), DefPublic.UserInfo.token);
		} else {
			baseInfo( getActivity(), "");
			addr1_status.setVisibility(View.GONE);
			check1_status.setVisibility(View.GONE);
		}
	}



	@Override
	public void onClick(View v) {
		// Dispatches on view id. Most entries that need an account check UserInfo and its token,
		// and without them they open loginAct with request code 0.
		switch (v.getId())
		{
			case R.id.edit:
				Bundle bundle = new Bundle();
				Tools.refreshTo((Activity)v.getContext(), MyEditUserInfoActivity.class, bundle);
				break;
			case R.id.addr:
				if(DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
					 bundle = new Bundle();
					Tools.refreshTo((Activity)v.getContext(), MyAddressActivity.class, bundle);
				}else{
					bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(firstAct, loginAct.class);
					intent.putExtras(bundle);
					// Request code 0 is what onActivityResult checks before rebuilding the panels.
					firstAct.startActivityForResult(intent, 0, bundle);
				}
				break;
			case R.id.money:
				bundle = new Bundle();
				Tools.refreshTo((Activity)v.getContext(), MyMoneyActivity.class, bundle);
				break;
			case R.id.bingos:
				if(DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
					 bundle = new Bundle();
					bundle.putString("title", "我的奖品");
					// Token, app version and client type are concatenated into the query string as
					// they are, then passed with a title to the HTML5 screen.
					bundle.putString("url", "https://m.prizeshop.example/h5/prize?token="
							+ DefPublic.UserInfo.token+"&clientVersion="+DefPublic.AppVersion+"&clientType="+DefPublic.clientType);
					Tools.refreshTo((Activity)v.getContext(), SettingNormalHtml5Activity.class, bundle);
				}else{
					bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(firstAct, loginAct.class);
					intent.putExtras(bundle);
					firstAct.startActivityForResult(intent, 0, bundle);
				}
				break;
			case R.id.recharge:
				if(DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
					 bundle = new Bundle();
					// MyBalanceRecordFragment is passed to refreshTo as the target class, in the
					// same way as the activities.
					Tools.refreshTo((Activity)v.getContext(), MyBalanceRecordFragment.class, bundle);
				}else{
					bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(firstAct, loginAct.class);
					intent.putExtras(bundle);
					firstAct.startActivityForResult(intent, 0, bundle);
				}
				break;
			case R.id.friend:
				if(DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
					 bundle = new Bundle();
					bundle.putString("title", "推荐好友");
					// Same URL pattern as the prize page, with the share path instead.
					bundle.putString("url", "https://m.prizeshop.example/h5/toShare?token="
							+ DefPublic.UserInfo.token+"&clientVersion="+DefPublic.AppVersion+"&clientType="+DefPublic.clientType);
					Tools.refreshTo((Activity)v.getContext(), SettingNormalHtml5Activity.class, bundle);
				}else{
					bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(firstAct, loginAct.class);
					intent.putExtras(bundle);
					firstAct.startActivityForResult(intent, 0, bundle);
				}
				break;
			case R.id.check:
				if(DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
					 bundle = new Bundle();
					Tools.refreshTo((Activity)v.getContext(), MyCheckInActivity.class, bundle);
				}else{
					bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(firstAct, loginAct.class);
					intent.putExtras(bundle);
					firstAct.startActivityForResult(intent, 0, bundle);
				}
				break;
			case R.id.buyRecord:
				bundle = new Bundle();
				Tools.refreshTo((Activity)v.getContext(), MyRecordActivity.class, bundle);
				break;
			case R.id.winRecord:
				bundle = new Bundle();
				Tools.refreshTo((Activity)v.getContext(), MyWinRecordActivity.class, bundle);
				break;
			case R.id.scoring:
				bundle = new Bundle();
				// mbaseInfo stays null until the first baseInfo reply is parsed. A tap before
				// that, or after a reply that fails to parse, opens the page without the dates.
				if (mbaseInfo != null) {
					bundle.putString("lastSignTime",mbaseInfo.lastSignTime);
					bundle.putString("lastConsumeTime",mbaseInfo.lastConsumeTime);
				}
				Tools.refreshTo((Activity)v.getContext(), MyPointHtml5Activity.class, bundle);
				break;

			case R.id.setting1:
			// Each panel has its own settings entry; both open the same screen.
			case R.id.setting2:
				bundle = new Bundle();
				Tools.refreshTo((Activity)v.getContext(), SettingActivity.class, bundle);
				break;
			case R.id.username2:
			// In the logged-out panel, both the name and the avatar open login.
			case R.id.userLogo2:
				bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(firstAct, loginAct.class);
				intent.putExtras(bundle);
				firstAct.startActivityForResult(intent, 0, bundle);
				break;
			default:
				break;
		}
	}

	/**
	 * 获得用户信息
	 * @param context
	 * @param token
	 */
	private void getUserInfo(Context context,String token) {
		// The reply arrives in netHandler, which matches it by the "/getUserInfo" path.
		userRouter userrouter = new userRouter(context);
		NormalPostRequest  postReq = new NormalPostRequest(userrouter.getUserInfo(token), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * 获得基础信息
	 * @param context
	 * @param token
	 */
	private void baseInfo(Context context,String token) {
		winRouter winrouter = new winRouter(context);
		// The reply is handled by the "/baseInfo" branch of netHandler.
		NormalPostRequest  postReq = new NormalPostRequest(winrouter.baseInfo(token), netHandler);
		mQueue.add(postReq.getReq());
	}

	private void loadFootImages(Context context) {
		winRouter winrouter = new winRouter(context);
		// The reply is handled by the "/loadFootImages" branch of netHandler.
		NormalPostRequest  postReq = new NormalPostRequest(winrouter.loadFootImages(), netHandler);
		mQueue.add(postReq.getReq());
	}
	@Override
	public void onResume() {
		super.onResume();

		// User info is refreshed on every resume, but only with a logged-in user and a token.
		if(DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
			getUserInfo( getActivity(), DefPublic.UserInfo.token);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastRec);
	}

	/**
	 * Shared by all three requests. It routes each reply by a substring of its request URL, so a
	 * new request must use a path that matches none of the others.
	 */
	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean bean, String t) {
			if(bean.getUrl().contains("/getUserInfo")){
				// Extracts the "data" member; the guard below covers a parse that yields null.
				getUserInfo data = GsonUtils.gsonElement2Bean(t, "data", getUserInfo.class);
				// A reply that arrives after a logout is dropped, since UserInfo is null by then.
				if (data != null && DefPublic.UserInfo != null) {
					// The counters are copied into UserInfo so that later readers of UserInfo,
					// including initViews, see fresh values.
					DefPublic.UserDeit = data;

					DefPublic.UserInfo.donotDrawMoney = DefPublic.UserDeit.donotDrawMoney;
					DefPublic.UserInfo.drawMoney = DefPublic.UserDeit.drawMoney;
					DefPublic.UserInfo.buyRecord = DefPublic.UserDeit.buyRecord;
					DefPublic.UserInfo.scoring = DefPublic.UserDeit.scoring;
					DefPublic.UserInfo.winRecord = DefPublic.UserDeit.winRecord;
					DefPublic.UserInfo.freeze = DefPublic.UserDeit.freeze;

					float donotDrawMoneyval = 0;

					if(DefPublic.UserDeit!=null && DefPublic.UserDeit.donotDrawMoney!=null){
						donotDrawMoneyval  = Integer.valueOf(DefPublic.UserDeit.donotDrawMoney).intValue();
						donotDrawMoneyval += DefPublic.UserDeit.drawMoney;;
					}else{
						donotDrawMoneyval = DefPublic.UserDeit.drawMoney;
					}
					donotDrawMoney.setText("余额: "+donotDrawMoneyval+"夺呗币");

					// Rebuilding here also sends a new baseInfo request, so each user info reply
					// is followed by a base info request.
					initViews(v);
				}
			}else if(bean.getUrl().contains("/baseInfo")){
				mbaseInfo = GsonUtils.gsonElement2Bean(t, "data", baseInfo.class);
				if (mbaseInfo != null) {

					// addrStatus of zero or below shows the address hint; above zero hides it.
					if(mbaseInfo.addrStatus <= 0){
						//地址状态不正常时显示提示
						addr1_status.setVisibility(View.VISIBLE );
					}else{
						addr1_status.setVisibility(View.GONE );
					}

					if(mbaseInfo.isOpen == 0){
						friend1_status.setVisibility(View.GONE);
					}else{
						friend1_status.setVisibility(View.VISIBLE);
					}

					// signDates is the check-in count, e.g. 5 shows "5天"; zero or less hides the
					// badge.
					if(mbaseInfo.signDates <= 0){
						check1_status.setVisibility(View.GONE );
						check1_status.setText("未签到" );
					}else{
						check1_status.setVisibility(View.VISIBLE);
						check1_status.setText(mbaseInfo.signDates+"天");
					}
					if(mbaseInfo.footImg != null){
						// Footer image: no placeholder while loading and bg_loading on error.
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(company, 0,R.drawable.bg_loading);
						mImageLoader.get(mbaseInfo.footImg, listener);
					}
				}
			}else if(bean.getUrl().contains("/loadFootImages")){
				loadFootImages  data = GsonUtils.gsonElement2Bean(t, "data", loadFootImages.class);
			}
		}
		@Override
		public void error(RequestBean bean, String t) {
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every login launch in onClick uses code 0, so returning from login rebuilds the panels
		// whatever resultCode is.
		if(requestCode == 0){
			initViews(v);
		}
	}

	private BroadcastReceiver mBroadcastRec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String act = intent.getAction();
			// Actions are matched with contains, not equals, and the first matching branch wins.
			if (act.contains(DefPublic.BROADCAST_LOGINOUT)) {
				String where = intent.getStringExtra("where");
				// A "where" extra equal to BROADCAST_BALANCE_FINISH also refreshes user info
				// before the rebuild.
				if(where != null &&
						where.equals(DefPublic.BROADCAST_BALANCE_FINISH))
				{
					getUserInfo(getActivity(),DefPublic.UserInfo.token);
				}

				initViews(v);

			} else if (act.contains(DefPublic.BROADCAST_ACTIVITY_GOTO)) {
				// Only a "goto" extra naming flashDataDuoBaoFragment schedules the delayed
				// refresh.
				if (intent.getStringExtra("goto").contains("flashDataDuoBaoFragment")) {
					Handler mHandler = new Handler();
					// The refresh runs 2000 ms later on the receiving thread's looper. By then
					// getActivity() or UserInfo may be null, so both are checked again there.
					mHandler.postDelayed(new Runnable() {
						// 开始执行
						public void run() {
							// The check is repeated inside the delayed task, because by the time
							// it runs, 2000 ms later on the receiving thread's looper,
							// getActivity() or UserInfo may be null.
							if(getActivity() != null && DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
								getUserInfo(getActivity(),DefPublic.UserInfo.token);
							}
						}
					}, 2000); // 延迟的时间

				}
			}else if (act.contains(DefPublic.BROADCAST_USER_DEIT)) {
				//更新用户信息
				if(DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
					getUserInfo(getActivity(),DefPublic.UserInfo.token);
				}
			}else if (act.contains(DefPublic.BROADCAST_CHECKIN)) {
				//签到
				String   checknum = intent.getStringExtra("checknum");
				// The check-in count from the extra is shown directly, e.g. "7" becomes "7天",
				// without a new request.
				if(checknum!=null){
					check1_status.setText(checknum+"天");
				}
			}else if (act.contains(DefPublic.BROADCAST_LOGININ)) {
				//刚登陆成功
				if(DefPublic.UserInfo!=null && DefPublic.UserInfo.token != null) {
					// The reply's initViews call switches the screen to the logged-in panel.
					getUserInfo(getActivity(),DefPublic.UserInfo.token);
				}
			}
		}
	};
}
