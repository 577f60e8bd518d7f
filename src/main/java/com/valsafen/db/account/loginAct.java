/*
 * Signs a user in with a phone and password, or through QQ, WeChat or Sina Weibo authorization,
 * then caches the result and tells the rest of the app by broadcast. Password login runs from
 * onClick to userLogin, then a Volley request, then netHandler.success, which stores the user and
 * finishes. Third-party login runs from onClick to authorize, then the PlatformActionListener
 * callbacks, then handler messages into handleMessage, then openLogin, the server request and
 * netHandler.success again. That last step sends BROADCAST_THIRD_LOGIN, which mBroadcastRec
 * catches before finishing the screen. The static DefPublic.LOGIN_TYPE, set when a button is
 * tapped, is read by handleMessage, netHandler and mBroadcastRec to pick the platform branch, so
 * each of them relies on it holding the value for the current attempt.
 */
package com.valsafen.db.account;

import Model.HeadModel;
import Model.account.openLogin;
import Model.my.userLogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.MyBroadcastReceiver;
import com.valsafen.db.R;

import java.util.HashMap;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.CircularImage.CircularImage;
import widget.MyEdit2;
import widget.TitleMenu.MyMenu;

public class loginAct extends BaseActivity implements View.OnClickListener,Handler.Callback,PlatformActionListener{
	/**
	 * Message codes passed from the ShareSDK listener methods to handleMessage; MSG_AUTH_OTHER
	 * covers callbacks for any action other than user-info.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int MSG_AUTH_OTHER = 5;
	
	private MyEdit2 loginName,password;
	private TextView bt_reg,bt_findpwd;
	private MyMenu main_title;
	private ImageLoader mImageLoader;
	private CircularImage userLogo;
	private Button bt_login;
	/**
	 * Filled from the input fields on login and read again in netHandler.success to persist the
	 * username and password, so they must still hold the submitted values when the response
	 * arrives.
	 */
	private String phone="",pwd="";
	private String smssdkAppkey,smssdkAppSecret;
	private MyApplication mApplication;
	private OnLoginListener signupListener;
	public RequestQueue mQueue = null;
	private String SCOPE = "all";
	private Handler handler;
	
	private MyBroadcastReceiver mBroadcastReceiver;
	
	LDPreferences ldp=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
		ldp = new LDPreferences(this);
		// Built here on the main thread with this activity as its Callback, so every message it
		// carries is handled by handleMessage on that thread; the listener methods check it for
		// null before sending.
		handler = new Handler(this);
		// ShareSDK is started here and stopped in onDestroy.
		ShareSDK.initSDK(this);
		initView();
		
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DefPublic.BROADCAST_THIRD_LOGIN);
		// The receiver actually registered is the mBroadcastRec field, which listens only for
		// BROADCAST_THIRD_LOGIN; onDestroy unregisters the same object.
		this.registerReceiver(mBroadcastRec, intentFilter);
	}
	private void initView() {
		mApplication = (MyApplication)getApplication();
		
		// The image loader and request queue come from the application object, so requests from
		// this screen share the app-wide queue.
		mImageLoader = mApplication.mImageLoader;
		mQueue = mApplication.mQueue;
		
		main_title = (MyMenu)findViewById(R.id.main_title);
		// The back control in the title bar closes the screen without logging in.
		main_title.setOn_back_ly(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		loginName = (MyEdit2)findViewById(R.id.loginName);
		password = (MyEdit2)findViewById(R.id.password);
		bt_reg = (TextView)findViewById(R.id.bt_reg);
		bt_findpwd = (TextView)findViewById(R.id.bt_findpwd);
		userLogo = (CircularImage)findViewById(R.id.userLogo);
		
		bt_login = (Button)findViewById(R.id.bt_login);

		bt_reg.setOnClickListener(this); 
		bt_findpwd.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		
		// When a user is already cached, their avatar is loaded into userLogo, with the default
		// head drawable shown on error.
		if(DefPublic.UserInfo!=null&&DefPublic.UserInfo.userLogo!=null){
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(userLogo,
	                0, R.drawable.icon_my_defhead);
			mImageLoader.get(DefPublic.UserInfo.userLogo, listener);
		}

		RelativeLayout rl_weixin = (RelativeLayout)findViewById(R.id.rl_weixin);
		rl_weixin.setOnClickListener(this);
		
		RelativeLayout rl_qq = (RelativeLayout)findViewById(R.id.rl_qq);
		rl_qq.setOnClickListener(this);
		
		RelativeLayout rl_weibo = (RelativeLayout)findViewById(R.id.rl_weibo);
		rl_weibo.setOnClickListener(this);
	}
	
	/**
	 * Builds the login request through userRouter and queues it; the response comes back to
	 * netHandler, which recognises it by the "/userLogin" URL.
	 */
	private void userLogin(Context context,String userName,String passWord){
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter.userLogin(userName, passWord), netHandler);
		mQueue.add(postReq.getReq());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// Marks this attempt as a password login, which onActivityResult checks when the
			// registration screen returns.
			DefPublic.LOGIN_TYPE = DefPublic.LOGIN_TYPE_FIRST;
			
			phone = loginName.getText();
			pwd = password.getText();
			
			// The progress dialog stays open until netHandler.success or error closes it.
			openProgressDialog();
			userLogin(v.getContext(), phone, pwd);

			break;
		case R.id.bt_reg:
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setClass(this, regAct.class);
			intent.putExtras(bundle);
			// Request code 0 is what onActivityResult tests to close this screen after
			// registration.
			startActivityForResult(intent, 0,bundle);

			break;
		case R.id.bt_findpwd:
			bundle = new Bundle();
			Tools.refreshTo(this, findPasswordAct.class, bundle);
			
			break;
		case R.id.rl_qq:
			openProgressDialog();
			
			DefPublic.LOGIN_TYPE = DefPublic.LOGIN_TYPE_QQ;
			
			// Each third-party branch sets LOGIN_TYPE and opens the dialog, which handleMessage
			// closes on any authorization outcome.
			Platform qq = ShareSDK.getPlatform( QQ.NAME);
			authorize(qq);
			
			break;
		case R.id.rl_weixin:
			openProgressDialog();
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			
			DefPublic.LOGIN_TYPE = DefPublic.LOGIN_TYPE_WEIXIN;
			break;
		case R.id.rl_weibo:
			openProgressDialog();
			
			DefPublic.LOGIN_TYPE = DefPublic.LOGIN_TYPE_WEIBO;
			
			Platform weibo = ShareSDK.getPlatform( SinaWeibo.NAME);
			authorize(weibo);
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The screen finishes only when the last choice was password login and request code 0
		// (registration) returned; after a third-party choice it stays open.
		if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_FIRST){
			if(requestCode==0){
				finish();
			}
		}
	}
	int time = 60;
	private Handler regHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}
	};

	/**
	 * Fired by netHandler after a successful third-party login. It broadcasts the logout action,
	 * shows the success toast for the current LOGIN_TYPE and finishes; if LOGIN_TYPE matches none
	 * of the three platforms, the screen stays open.
	 */
	private BroadcastReceiver mBroadcastRec = new BroadcastReceiver(){
		public void onReceive(Context ctx, Intent intent) {
			final String act = intent.getAction();
			if(act.contains(DefPublic.BROADCAST_THIRD_LOGIN)){
				Intent intents = new Intent();
    			// Each broadcast here is limited to this app's package with setPackage.
    			intents.setAction(DefPublic.BROADCAST_LOGINOUT);
    			intents.setPackage(loginAct.this.getPackageName());
    			sendBroadcast(intents);
				
    			if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_QQ){
    				Tools.myToast(loginAct.this, R.drawable.icon_toast_ok, "QQ\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT);
    				finish();
	    		}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIXIN){
	    			Tools.myToast(loginAct.this, R.drawable.icon_toast_ok, "\u5fae\u4fe1\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT);
	    			finish();
	    		}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIBO){
	    			Tools.myToast(loginAct.this, R.drawable.icon_toast_ok, "\u65b0\u6d6a\u5fae\u535a\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT);
	    			finish();
	    		}
					
			}
		}
	};
	
	/**
	 * Stops ShareSDK and unregisters mBroadcastRec, undoing the setup done in onCreate.
	 */
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
		this.unregisterReceiver(mBroadcastRec);
	}
	
	/**
	 * One response handler serves both the password and the third-party login requests, and it
	 * tells them apart by substrings of the request URL.
	 */
	private NetHandler netHandler = new NetHandler() {
		 
		public void success(RequestBean bean, String responseString) {
			closeProgressDialog();
			// A password login succeeds only if the response has a parsable "head" element;
			// otherwise an error toast is shown and the screen stays open.
			if(bean.getUrl().contains("/userLogin")){
				HeadModel head  = GsonUtils.gsonElement2Bean(responseString, "head", HeadModel.class);
				if(head!=null){
					// Whatever "data" parses to becomes the global user, and the lines below read
					// its userId for the preferences.
					userLogin userLogin =GsonUtils.gsonElement2Bean(responseString, "data", userLogin.class);
					
					DefPublic.UserInfo = userLogin;
					
					mApplication.cacheLoginCache();
					// After the login cache is written, the login type, user id, phone and
					// password are also stored in preferences.
					ldp.setLoginType(DefPublic.LOGIN_TYPE_FIRST);
					ldp.setUidStr(DefPublic.UserInfo.userId);
					ldp.setUserName(phone);
					ldp.setEncryptPswd(pwd);
					
					if(DefPublic.UserInfo!=null&&DefPublic.UserInfo.userLogo!=null){
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(userLogo,
				                0, R.drawable.icon_my_defhead);
						mImageLoader.get(DefPublic.UserInfo.userLogo, listener);
					}

					// The list, user-edit and login-in actions are broadcast in that order before
					// the screen finishes.
					Intent intents2 = new Intent();
	    			intents2.setAction(DefPublic.BROADCAST_LISTS);
	    			intents2.setPackage(loginAct.this.getPackageName());
	    			sendBroadcast(intents2);	
					
					Intent intents = new Intent();
	    			intents.setAction(DefPublic.BROADCAST_USER_DEIT);
	    			intents.setPackage(loginAct.this.getPackageName());
	    			sendBroadcast(intents);	
	    			
	    			Intent intents3 = new Intent();
	    			intents3.setAction(DefPublic.BROADCAST_LOGININ);
	    			intents3.setPackage(loginAct.this.getPackageName());
	    			sendBroadcast(intents3);
	    			
					finish();
				}else{
					Tools.myToast(loginAct.this, R.drawable.icon_toast_close, "\u7f51\u7edc\u9519\u8bef\uff01", Toast.LENGTH_SHORT);
				}
			} else {
            	// A response from the WeChat token URL is matched here and produces no action.
            	if(bean.getUrl().contains("api.weixin.qq.com/sns/oauth2/access_token")){
					
            	}else{
            		if(bean.getUrl().contains("/openLogin")){
            			openLogin openLogin =GsonUtils.gsonElement2Bean(responseString, "data", openLogin.class);
	                   	 // A null "data" result shows no toast and leaves the screen open,
	                   	 // although the dialog has already been closed.
	                   	 if(openLogin!=null){
	                   		 
	                   		// Stores which platform was used, taken from the value set in onClick.
	                   		if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_QQ){
	                    		ldp.setLoginType(DefPublic.LOGIN_TYPE_QQ);
		    		    	}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIXIN){
		    		    		ldp.setLoginType(DefPublic.LOGIN_TYPE_WEIXIN);
		    		    	}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIBO){
		    		    		ldp.setLoginType(DefPublic.LOGIN_TYPE_WEIBO);
		    		    	}
	                   		 
	                    	DefPublic.UserInfo = openLogin.userInfo;
	                    	mApplication.cacheLoginCache();
	                		// This BROADCAST_THIRD_LOGIN, tagged with a "type" extra, reaches
	                		// mBroadcastRec, which finishes the screen; this branch itself never
	                		// calls finish.
	                		Intent intent = new Intent();
	            			intent.setAction(DefPublic.BROADCAST_THIRD_LOGIN);
	            			intent.setPackage(loginAct.this.getPackageName());
	            			intent.putExtra("type", "sampleuser");
	            			sendBroadcast(intent);
	            			
	            			Intent intents2 = new Intent();
			    			intents2.setAction(DefPublic.BROADCAST_LISTS);
			    			intents2.setPackage(loginAct.this.getPackageName());
			    			sendBroadcast(intents2);	
	            			
	            			Intent intents3 = new Intent();
			    			intents3.setAction(DefPublic.BROADCAST_LOGININ);
			    			intents3.setPackage(loginAct.this.getPackageName());
			    			sendBroadcast(intents3);
	            		}
            		}
            	}
            }
		}

		// Any network failure closes the dialog and shows the error text as a toast.
		public void error(RequestBean bean, String errorString) {
			closeProgressDialog();
			Tools.myToast(loginAct.this, R.drawable.icon_toast_close, errorString, Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Stores the platform identity in preferences, then posts it to the server through userRouter;
	 * the response arrives in netHandler's "/openLogin" branch. The sex argument must be an
	 * integer string, because Integer.valueOf throws on anything else; handleMessage always passes
	 * "0" or "1".
	 */
	private void openLogin(int type,String openId,String accessToken,String nickName,String face,String sex){
		ldp.setOpenID(openId);
		ldp.setAccessToken(accessToken);
		ldp.setOpenName(nickName);
		ldp.setOpenImg(face);
		ldp.setOpenSex(Integer.valueOf(sex));
		userRouter userrouter = new userRouter(this);
		NormalPostRequest postReq= new NormalPostRequest(userrouter.openLogin(
					 type,openId,accessToken,nickName,face,sex), netHandler);
		mApplication.mQueue.add(postReq.getReq());

	}
	
	/**
	 * Registers this activity as the listener, so results come to onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		// SSO off: authorization goes through the web page
		plat.SSOSetting(false);
		// The listener methods treat results for Platform.ACTION_USER_INFOR as the outcome of this
		// call.
		plat.showUser(null);
	}

	//  Handler.Callback
	public boolean handleMessage(Message msg) {
		// Each case first closes the progress dialog. Cancel and error both remove any stored
		// account for the current LOGIN_TYPE's platform, so the next attempt has to authorize
		// again.
		switch(msg.what) {
		    case MSG_SMSSDK_CALLBACK:{
		    	closeProgressDialog();
			}
		    break;
			case MSG_AUTH_CANCEL: {
				closeProgressDialog();
				Tools.myToast(this, R.drawable.close, "\u53d6\u6d88\u6388\u6743", Toast.LENGTH_SHORT);
				if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_QQ){
					Platform plat =  ShareSDK.getPlatform(
							this, QQ.NAME);	
					if(plat.isValid()){
						plat.removeAccount();					
					}
    			}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIXIN){
    				Platform plat =  ShareSDK.getPlatform(
							this, Wechat.NAME);
					if(plat.isValid()){
						plat.removeAccount();	
					}
    			}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIBO){
    				Platform plat =  ShareSDK.getPlatform(
							this, SinaWeibo.NAME);
					if(plat.isValid()){
						plat.removeAccount();
					}
    			}
			} break;
			case MSG_AUTH_ERROR: {
				closeProgressDialog();
				Tools.myToast(this, R.drawable.close, "\u6388\u6743\u5931\u8d25", Toast.LENGTH_SHORT);
				if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_QQ){
					Platform plat =  ShareSDK.getPlatform(
							this, QQ.NAME);	
					if(plat.isValid()){
						plat.removeAccount();					
					}
    			}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIXIN){
    				Platform plat =  ShareSDK.getPlatform(
							this, Wechat.NAME);
					if(plat.isValid()){
						plat.removeAccount();	
					}
    			}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIBO){
    				Platform plat =  ShareSDK.getPlatform(
							this, SinaWeibo.NAME);
					if(plat.isValid()){
						plat.removeAccount();
					}
    			}
			} break;
			case MSG_AUTH_COMPLETE: {
				closeProgressDialog();
				Tools.myToast(this, R.drawable.icon_toast_ok, "\u6388\u6743\u6210\u529f", Toast.LENGTH_SHORT);
				// msg.obj is the two-element array built in onComplete, holding the platform name
				// and then the result map; neither is used below, because the data is read from
				// the platform's stored record.
				Object[] objs = (Object[]) msg.obj;
				String platName = (String) objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				// Each branch reads id, token, name, icon and gender from the platform's stored
				// record, turns gender into a code, and calls openLogin with a fixed type number:
				// 2 for QQ, 1 for WeChat, 3 for Weibo.
				if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_QQ){
					Platform platform = ShareSDK.getPlatform(QQ.NAME);
					String idStr = platform.getDb().getUserId();
					String token = platform.getDb().getToken();
					String name = platform.getDb().getUserName();
					String face = platform.getDb().getUserIcon();
					String sex = platform.getDb().getUserGender();
					int sexCode = 0;
					// sexCode becomes 1 when gender is null or contains the escaped character or
					// "m", and 0 otherwise; for example, "f" gives 0 and null gives 1.
					if(sex==null||sex.contains("\u7537")||sex.contains("m")){
						sexCode = 1;
					}
					openLogin(2, idStr, token, name, face, sexCode+"");
	    		}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIXIN){
	    			Platform platform = ShareSDK.getPlatform(Wechat.NAME);
	    			String idStr = platform.getDb().getUserId();
					String token = platform.getDb().getToken();
					String name = platform.getDb().getUserName();
					String face = platform.getDb().getUserIcon();
					String sex = platform.getDb().getUserGender();
					int sexCode = 0;
					// For WeChat, a gender containing "1" also counts as 1.
					if(sex==null||sex.contains("1")||sex.contains("m")){
						sexCode = 1;
					}
					openLogin(1, idStr, token, name, face, sexCode+"");
	    		}else if(DefPublic.LOGIN_TYPE==DefPublic.LOGIN_TYPE_WEIBO){
	    			Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
	    			String idStr = platform.getDb().getUserId();
					String token = platform.getDb().getToken();
					String name = platform.getDb().getUserName();
					String face = platform.getDb().getUserIcon();
					String sex = platform.getDb().getUserGender();
					int sexCode = 0;
					// Weibo only checks for null or "m", so a gender of "f" yields "0".
					if(sex==null||sex.contains("m")){
						sexCode = 1;
					}
					openLogin(3, idStr, token, name, face, sexCode+"");
	    		}
			} break;
			case MSG_AUTH_OTHER: {
				closeProgressDialog();
			} break;
		}
		// Returning false lets the Handler also run its own handleMessage, which by default does
		// nothing.
		return false;
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only user-info results go on to openLogin; any other action just closes the dialog
		// through MSG_AUTH_OTHER.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] {platform.getName(), res};
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}else{
			Message msg = new Message();
			msg.what = MSG_AUTH_OTHER;
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * A failed user-info action becomes MSG_AUTH_ERROR, which clears the stored account for the
	 * current platform.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			if(handler!=null){
				handler.sendEmptyMessage(MSG_AUTH_ERROR);
			}
		}else{
			Message msg = new Message();
			msg.what = MSG_AUTH_OTHER;
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}		
	}

	/**
	 * A cancelled user-info action becomes MSG_AUTH_CANCEL; other actions map to MSG_AUTH_OTHER,
	 * as in onComplete.
	 */
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			if(handler!=null){
				handler.sendEmptyMessage(MSG_AUTH_CANCEL);
			}
			
		}else{
			Message msg = new Message();
			msg.what = MSG_AUTH_OTHER;
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}	
	}
}
