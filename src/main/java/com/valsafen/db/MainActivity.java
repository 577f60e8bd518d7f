/*
 * Hosts the app's four-tab main screen: a pager of four fragments that the user cannot swipe,
 * switched by bottom tab clicks, with each tab's icon and text color restyled on every switch. On
 * creation it registers two broadcast receivers and restores the saved login from preferences,
 * replaying it as a password login or a third-party login request. It then requests an advert,
 * sends device information and starts an update check. Every network reply comes back through one
 * NetHandler that branches on the request URL; a successful login stores the user in
 * DefPublic.UserInfo, asks for user details, caches the login and broadcasts the list and
 * logged-in actions. A badge on the list tab mirrors the size of mApplication.mBillList and is
 * refreshed by broadcasts, by onCreate and by the end of the fly-to-list animation.
 */
package com.valsafen.db;

import Model.HeadModel;
import Model.account.openLogin;
import Model.duobao.advertProp;
import Model.duobao.getUserInfo;
import Model.my.userLogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;
import cache.preferences.ExampleUtil;
import cache.preferences.LDPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.valsafen.db.main.ValsaFenFragment;
import com.valsafen.db.main.ListsFragment;
import com.valsafen.db.main.MyFragment;
import com.valsafen.db.main.WinFragment;
import com.valsafen.db.main.adapter.FragmentpaperViewAdapater;

import java.io.File;

import net.HttpsStack;
import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;
import tool.UpdateManager;

import widget.MyNoScrollViewPager;
import widget.dialog.MboxPopDialog;

/**
 * onClick serves the four tab views; the AnimationListener callbacks come only from the translate
 * animation built in startAnim, the one animation given this listener.
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, Animation.AnimationListener {

	/**
	 * Set true in onResume and false in onPause; it is static so other code can read it without an
	 * instance.
	 */
	public static boolean isForeground = false;
	/**
	 * The only action mMessageReceiver accepts; KEY_MESSAGE and KEY_EXTRAS name the extras it
	 * reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Tab fragments indexed by pager position: 0 ValsaFen, 1 Win, 2 Lists, 3 My. initFragments
	 * fills them, and the pager adapters read them directly.
	 */
	private Fragment[] fragments = new Fragment[4];
	private MyNoScrollViewPager viewPager;
	private ImageView main_dobei, main_win, main_list, main_my;
	private TextView main_dobei_text, main_win_text, main_list_text,
			main_my_text;
	public TextView tv_bar;
	public ImageView img_bar;
	public LinearLayout doc_split;
	private ImageView animimg;
	private RelativeLayout main_rl;
	private FrameLayout container;
	/**
	 * Screen coordinates of the list tab icon, measured again on every startAnim call.
	 */
	private float listX = 0.0f, listY = 0.0f;
	/**
	 * Taken from the application in onCreate; every request helper below enqueues on it, so none
	 * may run before that assignment.
	 */
	public RequestQueue mQueue = null;
	public ImageLoader mImageLoader;
	public MyApplication mApplication = null;
	/**
	 * Registered in onCreate for the GOTO, KEEP_TOKEN and LISTS actions. Actions are tested with
	 * contains, GOTO first and then LISTS; a KEEP_TOKEN broadcast matches neither branch unless
	 * its string contains one of those two.
	 */
	private BroadcastReceiver mBroadcastRec = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if (act.contains(DefPublic.BROADCAST_ACTIVITY_GOTO)) {
				String target = intent.getStringExtra("goto");
				// The tab switch and the badge refresh are posted with an 800 ms delay, so they
				// run later on the main thread instead of inside onReceive.
				if (target.contains("MainActivityToDuoBaoFragment")) {
					// 结算页 清单 支付成功 返回
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							viewPager.setCurrentItem(0, true);
							// Badge rule used throughout: a non-empty list shows its size, for
							// example 3 items shows "3"; a null or empty list hides the badge.
							if (mApplication.mBillList != null&&mApplication.mBillList.size()>0) {
								list_num.setVisibility(View.VISIBLE);
								list_num.setText(""+mApplication.mBillList.size());
							} else {
								list_num.setVisibility(View.GONE);
							}
						}
					}, 800);
				}else if(target.contains("list_num_listFragment")){
					if (mApplication.mBillList != null&&mApplication.mBillList.size()>0) {
						list_num.setVisibility(View.VISIBLE);
						list_num.setText(""+mApplication.mBillList.size());
					} else {
						list_num.setVisibility(View.GONE);
					}
				}
			}
			else if (act.contains(DefPublic.BROADCAST_LISTS)) {
				// 夺宝人次变化
				if (mApplication.mBillList != null&&mApplication.mBillList.size()>0) {
					list_num.setVisibility(View.VISIBLE);
					list_num.setText(""+mApplication.mBillList.size());
				} else {
					list_num.setVisibility(View.GONE);
				}
			
			}
		}
	};
	/**
	 * Single callback for every request this activity sends. Dispatch uses a substring of the
	 * request URL, so each reply is handled by the first branch whose path it contains.
	 */
	private NetHandler netHandler = new NetHandler() {
		public void success(RequestBean bean, String response) {
			final String url = bean.getUrl();
			// A reply counts as a success only when a "head" object parses. DefPublic.UserInfo is
			// replaced before its token is read, so the detail request always carries the new
			// token. The LISTS broadcast is also received here and refreshes the badge.
			if (url.contains("/userLogin")) {
				HeadModel head = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if (head != null) {
					userLogin data = GsonUtils.gsonElement2Bean(response, "data", userLogin.class);
					DefPublic.UserInfo = data;
					//获取用户详细信息
					getUserInfo(MainActivity.this, DefPublic.UserInfo.token);
					mApplication.cacheLoginCache();
					Intent intents2 = new Intent();
					intents2.setAction(DefPublic.BROADCAST_LISTS);
					sendBroadcast(intents2);
					Intent intents3 = new Intent();
					intents3.setAction(DefPublic.BROADCAST_LOGININ);
					sendBroadcast(intents3);
				}
			} else if (url.contains("/openLogin")) {
				HeadModel head = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if (head != null) {
					openLogin login = GsonUtils.gsonElement2Bean(response, "data", openLogin.class);
					DefPublic.UserInfo =   login.userInfo;
					//获取用户详细信息
					getUserInfo(MainActivity.this, DefPublic.UserInfo.token);
					mApplication.cacheLoginCache();
					Intent intents2 = new Intent();
					intents2.setAction(DefPublic.BROADCAST_LISTS);
					sendBroadcast(intents2);
					Intent intents3 = new Intent();
					intents3.setAction(DefPublic.BROADCAST_LOGININ);
					sendBroadcast(intents3);
				}
			}else if (url.contains("/advertProp")) {
				advertProp data = GsonUtils.gsonElement2Bean(response, "data", advertProp.class);
				if (data!=null&&data.advert!=null) {
					//根据广告 ID 判断是否弹出
					int advid = ldp.getAdvertId();
					// The dialog appears only when the server's advert id differs from the stored
					// one. The new id is saved before the dialog is shown, so each id pops once:
					// stored 5 and server 7 saves 7 and shows the dialog, and a later reply with 7
					// is skipped.
					if(advid != data.advert.advertId) {
						//记录已弹出过的广告 ID
						ldp.setAdvertId(data.advert.advertId);
						MboxPopDialog.Builder dialog = new MboxPopDialog.Builder(MainActivity.this,data.advert,mImageLoader);
						// The left button only dismisses the dialog.
						dialog.setLeftBtn("完善资料", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						MboxPopDialog mdialog = dialog.create();
						mdialog.show();
					}
				}
			}else if (url.contains("/appLoadInfo")) {
				
			}
			else if (url.contains("/getUserInfo")) {
						// Copies four fields into DefPublic.UserInfo. This depends on UserInfo
						// already being set, which holds here because this request is sent only
						// from the two login branches.
						getUserInfo data = GsonUtils.gsonElement2Bean(response, "data", getUserInfo.class);
						if (data !=null) {
							DefPublic.UserDeit = data;
							DefPublic.UserInfo.donotDrawMoney = DefPublic.UserDeit.donotDrawMoney;
							DefPublic.UserInfo.buyRecord = DefPublic.UserDeit.buyRecord;
							DefPublic.UserInfo.scoring = DefPublic.UserDeit.scoring;
							DefPublic.UserInfo.winRecord = DefPublic.UserDeit.winRecord;
						}
			}
		}

		@Override
		public void error(RequestBean bean, String error) {
			// On a failed login the cached login is read back through getLoginCache, the
			// counterpart of the cacheLoginCache call made on success.
			final String url = bean.getUrl();
			if (url.contains("/userLogin")) {
				mApplication.getLoginCache();
			}else if (url.contains("/openLogin")) {
				mApplication.getLoginCache();
			}
		}
	};
	
	
	/**
	 * Exit needs two back presses. The first shows a toast, sets the count to 1 and posts a reset
	 * to 0 after 2000 ms. A second press inside that window exits: pressing at 0 s and again at
	 * 1.5 s closes the screen, while a press at 2.5 s counts as a new first press.
	 */
	public int mBackPressNum = 0;
	Handler mBackHandler = new Handler();
	public void onBackPressed() {
		if (mBackPressNum < 1) {
			mBackPressNum += 1;
			Tools.myToast(MainActivity.this, R.drawable.icon_toast_close, "再返回就关闭客户端啦~", Toast.LENGTH_SHORT);
			mBackHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBackPressNum = 0;
				}
			}, 2000);
		} else {
			mBackPressNum = 0;
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_act);
		// The application's queue, image loader and instance are read before any request or
		// receiver can use them.
		mQueue = ((MyApplication) getApplication()).mQueue;
		mImageLoader = ((MyApplication) getApplication()).mImageLoader;
		mApplication = (MyApplication) getApplication();

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
		intentFilter.addAction(DefPublic.BROADCAST_KEEP_TOKEN);
		intentFilter.addAction(DefPublic.BROADCAST_LISTS);
		registerReceiver(mBroadcastRec, intentFilter);
		registerReceiver(mMessageReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
		// ======================广播end================
		
		ldp = new LDPreferences(this);
		//自动登录
		DefPublic.LOGIN_TYPE = ldp.getLoginType();
		// The stored login type picks the route. FIRST sends the stored name and encrypted
		// password, and is skipped when the name is null or empty. The three social types send
		// type codes 1, 2 and 3 with the stored open id, token, name, image and sex as a string.
		// Any other type sends nothing.
		if (DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_FIRST) {
			String userName = ldp.getUserName();
			if (userName!=null && userName.length()>0 ) {
				String pwd = ldp.getEncryptPswd();
				userLogin(MainActivity.this,userName, pwd);
			}
		}else if (DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_WEIXIN) {
			String openid = ldp.getOpenID();
			String name = ldp.getOpenName();
			String img = ldp.getOpenImg();
			String accessToken = ldp.getAccessToken();
			int sex = ldp.getOpenSex();
			openLogin(1,openid, accessToken, name, img, sex+"");
		}else if (DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_QQ) {
			String openid = ldp.getOpenID();
			String name = ldp.getOpenName();
			String img = ldp.getOpenImg();
			String accessToken = ldp.getAccessToken();
			int sex = ldp.getOpenSex();
			openLogin(2,openid, accessToken, name, img, sex+"");
		}else if (DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_WEIBO) {
			String openid = ldp.getOpenID();
			String name = ldp.getOpenName();
			String img = ldp.getOpenImg();
			String accessToken = ldp.getAccessToken();
			int sex = ldp.getOpenSex();
			openLogin(3,openid, accessToken, name, img, sex+"");
		}

		// The fragments must be filled before setAdapter below, because getItem returns array
		// slots.
		initFragments();
		findViewById(R.id.main_tab1).setOnClickListener(this);
		findViewById(R.id.main_tab2).setOnClickListener(this);
		findViewById(R.id.main_tab3).setOnClickListener(this);
		findViewById(R.id.main_tab4).setOnClickListener(this);
		// 夺宝成功的 cat图成品 作动画
		container = (FrameLayout) findViewById(R.id.container);
		animimg = (ImageView) findViewById(R.id.animimg);

		main_rl = (RelativeLayout) findViewById(R.id.main_rl);

		viewPager = (MyNoScrollViewPager) findViewById(R.id.main_view_pager);
		// 初始化首页时只加载前两个页面

		viewPager.setNoScroll(true);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		// This anonymous adapter is the one actually bound to the pager.
		viewPager.setAdapter(new FragmentpaperViewAdapater(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});

		// The selected index gets its "1" icon and db_color_d text, and the other tabs get plain
		// icons and db_color_c. Swiping is disabled, so pages change through setCurrentItem, whose
		// callers also apply the same styles directly.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					main_dobei.setImageResource(R.drawable.main_dobei1);
					main_win.setImageResource(R.drawable.main_win);
					main_list.setImageResource(R.drawable.main_list);
					main_my.setImageResource(R.drawable.main_my);
					main_dobei_text.setTextColor(getResources().getColor(
							R.color.db_color_d));
					main_win_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_list_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_my_text.setTextColor(getResources().getColor(
							R.color.db_color_c));

				} else if (position == 1) {
					main_dobei.setImageResource(R.drawable.main_dobei);
					main_win.setImageResource(R.drawable.main_win1);
					main_list.setImageResource(R.drawable.main_list);
					main_my.setImageResource(R.drawable.main_my);
					main_dobei_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_win_text.setTextColor(getResources().getColor(
							R.color.db_color_d));
					main_list_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_my_text.setTextColor(getResources().getColor(
							R.color.db_color_c));

				} else if (position == 2) {
					main_dobei.setImageResource(R.drawable.main_dobei);
					main_win.setImageResource(R.drawable.main_win);
					main_list.setImageResource(R.drawable.main_list1);
					main_my.setImageResource(R.drawable.main_my);
					main_dobei_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_win_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_list_text.setTextColor(getResources().getColor(
							R.color.db_color_d));
					main_my_text.setTextColor(getResources().getColor(
							R.color.db_color_c));

				} else if (position == 3) {
					main_dobei.setImageResource(R.drawable.main_dobei);
					main_win.setImageResource(R.drawable.main_win);
					main_list.setImageResource(R.drawable.main_list);
					main_my.setImageResource(R.drawable.main_my1);
					main_dobei_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_win_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_list_text.setTextColor(getResources().getColor(
							R.color.db_color_c));
					main_my_text.setTextColor(getResources().getColor(
							R.color.db_color_d));

				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// 初始化底部的ImageView和TextView
		main_dobei = (ImageView) findViewById(R.id.main_dobei);
		main_win = (ImageView) findViewById(R.id.main_win);
		main_list = (ImageView) findViewById(R.id.main_list);
		main_my = (ImageView) findViewById(R.id.main_my);

		main_dobei_text = (TextView) findViewById(R.id.main_dobei_text);
		main_win_text = (TextView) findViewById(R.id.main_win_text);
		main_list_text = (TextView) findViewById(R.id.main_list_text);
		main_my_text = (TextView) findViewById(R.id.main_my_text);

		tv_bar = (TextView) findViewById(R.id.tv_bar);
		img_bar = (ImageView) findViewById(R.id.img_bar);

		list_num = (TextView) findViewById(R.id.list_num);
		// Sets the badge's starting state from whatever bill list the application already holds.
		if (mApplication.mBillList != null&&mApplication.mBillList.size()>0) {
			list_num.setVisibility(View.VISIBLE);
			list_num.setText(""+mApplication.mBillList.size());
		} else {
			list_num.setVisibility(View.GONE);
		}
		
		advertProp();
		// sid is the device id followed by the MAC address, and imei reuses the same device id.
		// appVersion carries Build.VERSION.RELEASE, the OS release, while version comes from
		// Tools.getVersion. deviceType is fixed at 1, and deviceToken and mobile are sent empty.
		String sid =Tools.getDeviceId(MainActivity.this)  + Tools.getMacAddress(MainActivity.this) ;
		
		String deviceToken = "";
		int deviceType = 1;
		String mobile = "";
		String imei = Tools.getDeviceId(MainActivity.this);
		String imsi = Tools.getIMSI(MainActivity.this);
		String version = Tools.getVersion(MainActivity.this);
		String userIP = Tools.getLocalIpAddress();
		String userId = ldp.getUidStr();
		String appVersion = Build.VERSION.RELEASE;
		appLoadInfo( sid,
				 deviceToken,
			 deviceType,
			 mobile,
			 imei,
			 imsi,
			 version,
			 userIP,
			 userId,
			 appVersion);
		
		
		// UpdateManager gets the version code and the shared queue; checkver runs once here, and
		// onResume may run it again.
		vers = Tools.getVersionCode(MainActivity.this);
		updateSoft = new UpdateManager(this,mQueue,vers);
			
			updateSoft.checkver();

	}

	/**
	 * Creates the queue if it is null, starts it, and enqueues a ClearCacheRequest over a
	 * DiskBasedCache in the "volley" folder of the cache directory. It returns the same mQueue
	 * instance.
	 */
	public RequestQueue getRequestQueueClearingCache() {
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(getApplicationContext());
		 
		// 清除磁盘中的缓存数据
		File cacheDir = new File(getCacheDir(), "volley");
		DiskBasedCache cache = new DiskBasedCache(cacheDir);
		mQueue.start();
		mQueue.add(new ClearCacheRequest(cache, null));
		return mQueue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the two receivers registered in onCreate.
		unregisterReceiver(mBroadcastRec);
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		// Re-checks only when an update is flagged as needed (getIsNeedUpdate() is 1) and no
		// update dialog is currently showing, so a second dialog is not stacked.
		if (updateSoft!=null&&!updateSoft.getIsShowDialog() && updateSoft.getIsNeedUpdate()==1) {
			updateSoft.checkver();
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	private MessageReceiver mMessageReceiver = new MessageReceiver();
	/**
	 * Builds "message : <text>" plus a newline, and adds an extras line of the same form only when
	 * ExampleUtil.isEmpty reports the extras as non-empty.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}

			}
		}
	}
	
	/**
	 * Each request helper builds a route, wraps it in a NormalPostRequest tied to netHandler and
	 * enqueues it on mQueue; the reply returns to netHandler and is matched by URL.
	 */
	private void userLogin(Context context, String loginName, String password) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.userLogin(loginName, password), netHandler);
		mQueue.add(postReq.getReq());
	}
	
	private void openLogin(int type,String openId, String accessToken, String nickName, String face,String sex) {
		userRouter userrouter = new userRouter(MainActivity.this);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.openLogin(type,openId, accessToken, nickName, face,sex), netHandler);
		mQueue.add(postReq.getReq());
	}
	
	private void getUserInfo(Context context,String token) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.getUserInfo(token), netHandler);
		mQueue.add(postReq.getReq());
	}
	private void advertProp() {
		mainRouter mainrouter = new mainRouter(MainActivity.this);
		NormalPostRequest postReq = new NormalPostRequest(
				mainrouter.advertProp(), netHandler);
		mQueue.add(postReq.getReq());
	}
	 private void appLoadInfo(String sid, String deviceToken, int deviceType,
				String mobile, String imei, String imsi, String version,String userIP,String userId,String appVersion) {
			mainRouter mainrouter = new mainRouter(MainActivity.this);
			NormalPostRequest postReq = new NormalPostRequest(
					mainrouter.appLoadInfo(sid, deviceToken, deviceType, mobile, imei, imsi, version,userIP,userId,appVersion), netHandler);
			mQueue.add(postReq.getReq());
		} 
	// 从其他页面返回首页
	public void backFirstFragment() {

		// Switches to tab 0 and restyles the tabs, then lets the tab-0 fragment run its own
		// backFirstFragment.
		viewPager.setCurrentItem(0, true);
		main_dobei.setImageResource(R.drawable.main_dobei1);
		main_win.setImageResource(R.drawable.main_win);
		main_list.setImageResource(R.drawable.main_list);
		main_my.setImageResource(R.drawable.main_my);
		main_dobei_text.setTextColor(getResources().getColor(
				R.color.db_color_d));
		main_win_text.setTextColor(getResources().getColor(R.color.db_color_c));
		main_list_text
				.setTextColor(getResources().getColor(R.color.db_color_c));
		main_my_text.setTextColor(getResources().getColor(R.color.db_color_c));

		ValsaFenFragment valsafenFragment = (ValsaFenFragment) fragmentpagerAdp
				.getItem(0);
		if (valsafenFragment != null) {
			valsafenFragment.backFirstFragment();
		}

	}

	/**
	 * A second adapter over the same array, used here only by backFirstFragment; getItem(0)
	 * returns fragments[0] itself.
	 */
	FragmentPagerAdapter fragmentpagerAdp = new FragmentPagerAdapter(
			getSupportFragmentManager()) {
		private FragmentManager mFragmentManager = getSupportFragmentManager();

		@Override
		public Fragment getItem(int position) {

			return fragments[position];
		}

		@Override
		public int getCount() {

			return fragments.length;
		}

	};

	@Override
	public void onClick(View v) {
		// Each tab sets the page and then styles the tabs. Tab 3 also calls listFragment.reflash()
		// when that fragment exists.
		switch (v.getId()) {
		case R.id.main_tab1:
			viewPager.setCurrentItem(0, true);
			main_dobei.setImageResource(R.drawable.main_dobei1);
			main_win.setImageResource(R.drawable.main_win);
			main_list.setImageResource(R.drawable.main_list);
			main_my.setImageResource(R.drawable.main_my);
			main_dobei_text.setTextColor(getResources().getColor(
					R.color.db_color_d));
			main_win_text.setTextColor(getResources()
					.getColor(R.color.db_color_c));
			main_list_text.setTextColor(getResources().getColor(
					R.color.db_color_c));
			main_my_text.setTextColor(getResources()
					.getColor(R.color.db_color_c));

			break;
		case R.id.main_tab2:
			viewPager.setCurrentItem(1, true);
			main_dobei.setImageResource(R.drawable.main_dobei);
			main_win.setImageResource(R.drawable.main_win1);
			main_list.setImageResource(R.drawable.main_list);
			main_my.setImageResource(R.drawable.main_my);
			main_dobei_text.setTextColor(getResources().getColor(
					R.color.db_color_c));
			main_win_text.setTextColor(getResources()
					.getColor(R.color.db_color_d));
			main_list_text.setTextColor(getResources().getColor(
					R.color.db_color_c));
			main_my_text.setTextColor(getResources()
					.getColor(R.color.db_color_c));


			break;
		case R.id.main_tab3:
			viewPager.setCurrentItem(2, true);
			if (listFragment != null) {
				listFragment.reflash();
			}

			main_dobei.setImageResource(R.drawable.main_dobei);
			main_win.setImageResource(R.drawable.main_win);
			main_list.setImageResource(R.drawable.main_list1);
			main_my.setImageResource(R.drawable.main_my);
			main_dobei_text.setTextColor(getResources().getColor(
					R.color.db_color_c));
			main_win_text.setTextColor(getResources()
					.getColor(R.color.db_color_c));
			main_list_text.setTextColor(getResources().getColor(
					R.color.db_color_d));
			main_my_text.setTextColor(getResources()
					.getColor(R.color.db_color_c));
			
			break;
		case R.id.main_tab4:
			viewPager.setCurrentItem(3, true);
			main_dobei.setImageResource(R.drawable.main_dobei);
			main_win.setImageResource(R.drawable.main_win);
			main_list.setImageResource(R.drawable.main_list);
			main_my.setImageResource(R.drawable.main_my1);
			main_dobei_text.setTextColor(getResources().getColor(
					R.color.db_color_c));
			main_win_text.setTextColor(getResources()
					.getColor(R.color.db_color_c));
			main_list_text.setTextColor(getResources().getColor(
					R.color.db_color_c));
			main_my_text.setTextColor(getResources()
					.getColor(R.color.db_color_d));
			
			break;

		}

	}

	/**
	 * Creates new instances on every call. listFragment is also kept in a field so tab 3 can call
	 * reflash on it.
	 */
	private void initFragments() {
		ValsaFenFragment dobeiFragment = new ValsaFenFragment();
		WinFragment winFragment = new WinFragment();
		listFragment = new ListsFragment();
		MyFragment myFragment = new MyFragment();

		fragments[0] = dobeiFragment;
		fragments[1] = winFragment;
		fragments[2] = listFragment;
		fragments[3] = myFragment;

	}

	private RequestQueue requestQueue;
	private RequestQueue httpsRequestQueue;

	/**
	 * Created lazily on first call and kept apart from mQueue; getHttpsRequestQueue does the same
	 * with an HttpsStack.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public RequestQueue getHttpsRequestQueue() {
		if (httpsRequestQueue == null) {
			HttpsStack httpsStack = new HttpsStack();
			httpsRequestQueue = Volley.newRequestQueue(this, httpsStack);
		}
		return httpsRequestQueue;
	}

	private LDPreferences ldp = null;
	private UpdateManager updateSoft;
	private int vers;
    TextView list_num;
	private ListsFragment listFragment = null;

	// 将图片从点击位置飞向底部清单图标的动画
	public void startAnim(int[] location, Drawable img, int w, int h) {
		// location holds the start point in screen coordinates. The container is moved there, then
		// translated by the gap to the list icon: a start of (100, 400) and an icon at (540, 1800)
		// gives a move of (440, 1400). Meanwhile the image spins 1800 degrees (five turns) about
		// its center and scales to 0.1, all over 1200 ms.
		int[] locat = new int[2] ;
		findViewById(R.id.main_list).getLocationOnScreen(locat);
		listX =locat[0];
		listY =  locat[1]; //main_list
		float x = location[0];
		float y = location[1];
		animimg.setImageDrawable(img);
		container.setTranslationX(x);
		container.setTranslationY(y);
		container.setVisibility(View.VISIBLE);
		// 动画画线
		Animation trans = new TranslateAnimation(0, (listX - x), 0,
				(listY - y));
		// TranslateAnimation fromXDelta toXDelta fromYDelta toYDelta) 分别表示移动前和移动后的横纵坐标

		trans.setAnimationListener(this);
		trans.setDuration(1200);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(trans);
		Animation scal = new ScaleAnimation(1.0F, 0.1F, 1.0F, 0.1F, 0.5F, 0.5F);
		Animation rot = new RotateAnimation(0, 1800,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rot.setDuration(1200);
		scal.setDuration(1200);
		AnimationSet set2 = new AnimationSet(true);
		set2.addAnimation(rot);
		set2.addAnimation(scal);

		container.startAnimation(set);
		animimg.startAnimation(set2);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (container != null) {
			container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (container != null) {
			// Hides the flying image, then refreshes the badge so it shows the bill list's size
			// after the item just added.
			container.setVisibility(View.GONE);
		}

		if (mApplication.mBillList != null&&mApplication.mBillList.size()>0) {
			list_num.setVisibility(View.VISIBLE);
			list_num.setText(""+mApplication.mBillList.size());
		} else {
			list_num.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
			// Forwards every result to the tab-3 fragment, whatever the request code. The cast
			// relies on initFragments placing a MyFragment in slot 3.
			if (fragments[3] != null) {
				((MyFragment) fragments[3]).onActivityResult(requestCode,
						resultCode, data); // 在fragment转发
			}
	}
	
}
