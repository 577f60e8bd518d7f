/*
 * Shows a web page opened from the settings screen and links its JavaScript to native actions.
 * initView reads url, title and goback from the intent extras, sets up the WebView and installs
 * MyWebViewClient. That client's registered handlers let the page start a social share through
 * shareWebPage, close the screen, open product details, return home or log in automatically.
 * Auto-login posts on the application's shared Volley queue, and netHandler stores the parsed user
 * in DefPublic.UserInfo and sends the token back to the page. Share outcomes reach this activity
 * as its PlatformActionListener callbacks, and the goback extra decides whether leaving opens
 * MainActivity.
 */
package com.valsafen.db.main.my.setting;

import Model.HeadModel;
import Model.my.userLogin;
import Model.webview.GoodsProductHandler;
import Model.webview.ShareInfoModel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import org.json.JSONException;
import org.json.JSONObject;

import tool.GsonUtils;
import tool.Tools;
import tool.WVJBWebViewClient;

import widget.CircularImage.CircularImage;
import widget.MyEdit;
import widget.TitleMenu.MyMenu;

/**
 * 设置---H5 页面（含分享、自动登录等 JS 桥接）
 * */
public class SettingNormalHtml5Activity extends BaseActivity implements View.OnClickListener,PlatformActionListener{

	private MyEdit  loginName, password;
	private CircularImage userLogo;
	private Button bt_login;
	private TextView  bt_reg, bt_pwd,username;
	private String  phone = "", pwd = "";

	private MyMenu main_title;

	/**
	 * Holds the page to load, the first title shown and the goback marker. A goback of
	 * MainActivity makes both back paths open MainActivity instead of only closing.
	 */
	private  String mUrl = "" ;
	private  String mTitle = "" ;
	private  String mGoBack = "" ;

	private WVJBWebViewClient webViewClient ;
	private WebView web_context ;
	/** Hosts of the app's own H5 pages: only their pages are logged in by AutoLoginHandler. */
	private static final List<String> H5_HOSTS = Arrays.asList("m.shop.example", "m.prizeshop.example", "m.regsite.example", "m.service.example");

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
		setContentView(R.layout.my_setting_normal_html5_act);
		// initView looks up main_title and web_context, so it must run after setContentView has
		// inflated this layout.
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Releases what ShareSDK.initSDK in initView set up. Call it before super.onDestroy so the
		// activity is still valid as the context.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Both are taken from MyApplication in initView rather than created here. mQueue carries the
	 * auto-login requests and mImageLoader loads the returned user logo.
	 */
	private ImageLoader mImageLoader = null ;
	public RequestQueue mQueue = null ;
	private void initView(){
		MyApplication application = (MyApplication)getApplication();
		mImageLoader = application.mImageLoader ;
		mQueue = application.mQueue ;
		
		// Must come before any bridge handler can reach shareWebPage, because ShareSDK.getPlatform
		// is only used after this.
		ShareSDK.initSDK(this);
		
		main_title = (MyMenu)findViewById(R.id.main_title); 
		// With goback naming MainActivity, this reopens MainActivity and finishes. Otherwise it
		// steps back in the WebView history, showing the close control so the user can leave in
		// one tap, and finishes only when no history is left.
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mGoBack != null && mGoBack.equals("MainActivity")){
					Intent gotoAct = new Intent(SettingNormalHtml5Activity.this,MainActivity.class);
					startActivity(gotoAct);
					finish();
				}else{
					if (web_context.canGoBack() == true) {
						main_title.getWebClose().setVisibility(View.VISIBLE);
						web_context.goBack();
					}else{
						finish();
					}
					
				}
			}
		});
		main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mUrl is null when the intent carried extras but no url key; in that case nothing
				// was loaded and reload is skipped.
				if(web_context!=null && mUrl != null){
					web_context.reload();
				}
			}
		});
		
		main_title.setOn_close_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Without extras the three fields keep their empty strings. With extras, any missing key
		// makes Bundle.getString return null, which is why later code checks mUrl and mGoBack
		// against null.
		Bundle bundles = getIntent().getExtras();
		if(bundles != null){
			 mUrl = bundles.getString("url") ;
			 mTitle = bundles.getString("title") ;
			 mGoBack = bundles.getString("goback") ;
		}
		
		main_title.setTitlename(mTitle);
		web_context = (WebView)findViewById(R.id.web_context);
		WebSettings settings = web_context.getSettings();
		settings.setDefaultTextEncodingName("utf-8") ;
        settings.setLoadWithOverviewMode(true);

		// The bridge handlers below only run if page JavaScript can execute.
		web_context.getSettings().setJavaScriptEnabled(true);
		
		// Replaces the title taken from the extras with the document's own title once the page
		// reports it.
		web_context.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				main_title.setTitlename(title);
			}
		});
		// MyWebViewClient registers all bridge handlers in its constructor. Install it before
		// loadUrl so the first page can already call them.
		webViewClient = new MyWebViewClient(web_context);
		webViewClient.enableLogging();
		web_context.setWebViewClient(webViewClient);
		if(mUrl != null){
			web_context.loadUrl(mUrl);
		}

	}
	
	@Override
    public void onBackPressed() {
		// Unlike the title-bar back button, this never walks the WebView history. It leaves the
		// screen, first opening MainActivity when goback names it.
		if(mGoBack != null){
			if(mGoBack.equals("MainActivity")){
				Intent gotoAct = new Intent(SettingNormalHtml5Activity.this,MainActivity.class);
				startActivity(gotoAct);
				finish();
			}else{
				finish();
			}
		}else{
			finish();
		}
    	super.onBackPressed();
    }

	// 分享网页到指定平台（微信、朋友圈、QQ、微博），args: 标题、描述、图片、链接
	private void shareWebPage(String shareType, final Context mContext, String... args) {
		// args are title, text, image and url in that order. A null context, or fewer than
		// DefPublic.SHARE_WEB_MIN_LEN entries, ends with a failure toast before any platform is
		// touched.
		if (mContext == null || args.length < DefPublic.SHARE_WEB_MIN_LEN) {
			Tools.myToast(this, R.drawable.icon_toast_close, "分享失败！", Toast.LENGTH_SHORT);
			return;
		}
		// Every argument except index 2, the image, must be non-empty. For example, title "A",
		// text "", image "", url "u" fails at index 1. An empty image passes because the WeChat
		// branches substitute the bundled icon as imageData.
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if ((TextUtils.isEmpty(arg) && i != 2)) {
				Tools.myToast(this, R.drawable.icon_toast_close, "分享失败！", Toast.LENGTH_SHORT);
				return;
			}
		}
		String title = args[0];
		String text = args[1];
		String image = args[2];
		String url = args[3];
		Platform plat;
		// shareType is matched against each platform's NAME constant. A value matching none of
		// them shares nothing and shows no toast.
		if (shareType.equals(Wechat.NAME)) {
			WechatHelper.ShareParams sp = new Wechat.ShareParams();
			if (TextUtils.isEmpty(image)) {
				sp.imageData = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_action_def)).getBitmap();
			}
			sp.title = title;
			sp.imageUrl = image;
			sp.text = text;
			sp.url = url;
			sp.setShareType(1 << 2);
			plat = ShareSDK.getPlatform(Wechat.NAME);
			plat.setPlatformActionListener(this);
			plat.share(sp);

		} else if (shareType.equals(WechatMoments.NAME)) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			if (TextUtils.isEmpty(image)) {
				sp.imageData = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_action_def)).getBitmap();
			}
			// This branch puts the description text in the title slot as well, so args[0] does not
			// reach WeChat Moments.
			sp.setTitle(text);
			sp.title = text;
			sp.imageUrl = image;
			sp.text = text;
			sp.url = url;
			sp.setShareType(1 << 2);
			plat = ShareSDK.getPlatform(WechatMoments.NAME);
			plat.setPlatformActionListener(this);
			plat.share(sp);

		} else if (shareType.equals(QQ.NAME)) {
			// QQ carries the link in titleUrl and has no default-image fallback, so an empty image
			// goes through as an empty imageUrl.
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.title = title;
			sp.imageUrl = image;
			sp.text = text;
			sp.titleUrl = url;
			sp.setShareType(1 << 2);
			plat = ShareSDK.getPlatform(QQ.NAME);
			plat.setPlatformActionListener(this);
			plat.share(sp);

		} else if (shareType.equals(SinaWeibo.NAME)) {
			// No url field is set for Weibo. The link is appended to the text after a space, so
			// text "Hi" and url "u" become "Hi u".
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.setTitle(title);
			sp.imageUrl = image;
			sp.text = text + " " + url;
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	/**
	 * 第三方API回调--START
	 * */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// ShareSDK calls this for any platform that shareWebPage gave this activity as its
		// listener.
		Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		
	}
	/**
	 * 第三方API回调--END
	 * */
	

	class MyWebViewClient extends WVJBWebViewClient {
		public MyWebViewClient(WebView webView) {
			// The handler passed to super answers with a fixed reply string and triggers no native
			// action.
			super(webView, new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					responseCallback.callback("Response for message from ObjC!");
				}
			});
			enableLogging();
			registerHandler("WechatSessionHandler", new WVJBHandler() {
				
				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					// The bridge data is parsed as JSON into ShareInfoModel. Its title,
					// detailTitle, imgUrl and urlStr are passed in the argument order shareWebPage
					// expects. The share handlers send no reply through responseCallback.
					String resp = data.toString() ;
					ShareInfoModel shareinfo = GsonUtils.gson2Bean(resp, ShareInfoModel.class) ;
					shareWebPage(Wechat.NAME,SettingNormalHtml5Activity.this,
							shareinfo.title,
							shareinfo.detailTitle, 
							shareinfo.imgUrl, 
							shareinfo.urlStr);
				}
			});
			registerHandler("WechatTimelineHandler", new WVJBHandler() {
				
				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					String resp = data.toString() ;
					ShareInfoModel shareinfo = GsonUtils.gson2Bean(resp, ShareInfoModel.class) ;
					shareWebPage(WechatMoments.NAME,SettingNormalHtml5Activity.this,
							shareinfo.title,
							shareinfo.detailTitle, 
							shareinfo.imgUrl, 
							shareinfo.urlStr);
				}
			});
			registerHandler("SinaWeiboHandler", new WVJBHandler() {
				
				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					String resp = data.toString() ;
					ShareInfoModel shareinfo = GsonUtils.gson2Bean(resp, ShareInfoModel.class) ;
					shareWebPage(SinaWeibo.NAME,SettingNormalHtml5Activity.this,
							shareinfo.title,
							shareinfo.detailTitle, 
							shareinfo.imgUrl, 
							shareinfo.urlStr);
				}
			});
			registerHandler("QQFriendHandler", new WVJBHandler() {
				
				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					String resp = data.toString() ;
					ShareInfoModel shareinfo = GsonUtils.gson2Bean(resp, ShareInfoModel.class) ;
					shareWebPage(QQ.NAME,SettingNormalHtml5Activity.this,
							shareinfo.title,
							shareinfo.detailTitle, 
							shareinfo.imgUrl, 
							shareinfo.urlStr);
				}
			});
			registerHandler("QZoneHandler", new WVJBHandler() {
				
				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					// Unlike the other share handlers, this one only replies with a fixed string
					// and starts no share.
					responseCallback.callback("Response from testObjcCallback!");
				}
			});
			
			registerHandler("popOutHandler", new WVJBHandler() {
				
				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					finish();
				}
			});

			registerHandler("popToHomeDuobaoHandler", new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					// Sends two broadcasts on the same action, one for each goto value, so a
					// receiver keyed to either value gets its own message before closeActivity
					// runs.
					Intent intent = new Intent();
					intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
					intent.putExtra("goto","DuoBaoFragment");
					sendBroadcast(intent);
					Intent intent2 = new Intent();
					intent2.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
					intent2.putExtra("goto","MainActivityToDuoBaoFragment");
					sendBroadcast(intent2);
					closeActivity();
				}
			});

			registerHandler("GoodsProductHandler", new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					String resp = data.toString() ;
					// Forwards goodsId and issue from the page's JSON to ProductDeitActivty. This
					// screen is not finished, so it stays underneath.
					GoodsProductHandler goods = GsonUtils.gson2Bean(resp, GoodsProductHandler.class) ;
					Intent intent = new Intent(SettingNormalHtml5Activity.this,ProductDeitActivty.class);
					intent.putExtra("goodsId", goods.goodsId);
					intent.putExtra("issue", goods.issue);
					startActivity(intent);
				}
			});

			registerHandler("AutoLoginHandler", new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback responseCallback) {
					// Only pages whose current host is in H5_HOSTS get logged in. A null getUrl
					// becomes the text "null", whose parsed host is null and matches no entry, so
					// the handler just returns. Results never come through responseCallback; the
					// token returns later through callHandler in netHandler.
					if(!H5_HOSTS.contains(Uri.parse(String.valueOf(web_context.getUrl())).getHost())){
						return;
					}
					LDPreferences ldp = new LDPreferences(SettingNormalHtml5Activity.this);
					// Copies the stored login type into the shared static DefPublic.LOGIN_TYPE
					// before branching, so other code reading that field sees the type used here.
					DefPublic.LOGIN_TYPE = ldp.getLoginType();
					// Password login happens only when a user name is stored. The password is sent
					// in the form getEncryptPswd returns it.
					if(DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_FIRST){
						String userName = ldp.getUserName();
						if(userName != null && userName.length()>0){
							String pwd = ldp.getEncryptPswd();
							userLogin(SettingNormalHtml5Activity.this,userName,pwd);
						}
					}else if(DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_WEIXIN){
						String openid = ldp.getOpenID();
						String name = ldp.getOpenName();
						String img = ldp.getOpenImg();
						String accessToken = ldp.getAccessToken();
						int sex = ldp.getOpenSex();
						openLogin(SettingNormalHtml5Activity.this,1,openid,accessToken,name,img,sex+"");
					}else if(DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_QQ){
						String openid = ldp.getOpenID();
						String name = ldp.getOpenName();
						String img = ldp.getOpenImg();
						String accessToken = ldp.getAccessToken();
						int sex = ldp.getOpenSex();
						openLogin(SettingNormalHtml5Activity.this,2,openid,accessToken,name,img,sex+"");
					}else if(DefPublic.LOGIN_TYPE == DefPublic.LOGIN_TYPE_WEIBO){
						String openid = ldp.getOpenID();
						String name = ldp.getOpenName();
						String img = ldp.getOpenImg();
						String accessToken = ldp.getAccessToken();
						int sex = ldp.getOpenSex();
						openLogin(SettingNormalHtml5Activity.this,3,openid,accessToken,name,img,sex+"");
					}
				}
			});

			// Calls page-side handlers with a fixed JSON payload as soon as the client is built
			// and ignores their replies. The JSONObject constructor declares JSONException, hence
			// the try.
			try {
				callHandler("WechatTimelineHandler", new JSONObject("{\"foo\":\"before ready\" }"), new WVJBResponseCallback() {
					@Override
					public void callback(Object data) {
					}
				});
				callHandler("WechatTimelineHandler", new JSONObject("{\"foo\":\"before ready\" }"), new WVJBResponseCallback() {
					@Override
					public void callback(Object data) {
					}
				});
				callHandler("SinaWeiboHandler", new JSONObject("{\"foo\":\"before ready\" }"), new WVJBResponseCallback() {
					@Override
					public void callback(Object data) {
					}
				});
				callHandler("QQFriendHandler", new JSONObject("{\"foo\":\"before ready\" }"), new WVJBResponseCallback() {
					@Override
					public void callback(Object data) {
					}
				});
				callHandler("QZoneHandler", new JSONObject("{\"foo\":\"before ready\" }"), new WVJBResponseCallback() {
					@Override
					public void callback(Object data) {
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Builds the request through userRouter and pairs it with netHandler. It then queues it on
		 * the activity's shared mQueue, so the response arrives asynchronously in
		 * netHandler.success.
		 */
		private void userLogin(Context context,String  loginName,String password) {
			userRouter userrouter = new userRouter(context);
			NormalPostRequest postReq = new NormalPostRequest(userrouter.userLogin(loginName,password), netHandler);
			mQueue.add(postReq.getReq());
		}
		/**
		 * Works like userLogin, but uses userRouter.openLogin with the platform type code chosen
		 * in AutoLoginHandler.
		 */
		private void openLogin(Context context,int type,String openId,String accessToken,String nickName,String face, String sex) {
			userRouter userrouter = new userRouter(context);
			NormalPostRequest postReq = new NormalPostRequest(userrouter.openLogin(type,openId,accessToken,nickName,face,sex), netHandler);
			mQueue.add(postReq.getReq());
		}


		private NetHandler netHandler = new NetHandler() {

			@Override
			public void error(RequestBean request, String error) {
			}
			@Override
			public void success(RequestBean reqBean, String responseStr) {
				// Dispatch is by request URL. Only responses whose URL contains /userLogin are
				// handled, and all others are ignored.
				if (reqBean.getUrl().contains("/userLogin")) {
					HeadModel head = GsonUtils.gsonElement2Bean(responseStr, "head", HeadModel.class);
					// A response is accepted only if it has a parseable head element. Its data
					// element then becomes the global DefPublic.UserInfo, and the user's token is
					// sent back to the page's AutoLoginHandler, closing the round trip the page
					// started.
					if(head != null){
						userLogin login = GsonUtils.gsonElement2Bean(responseStr, "data", userLogin.class);
						DefPublic.UserInfo = login;
						// Per Volley's getImageListener, 0 shows no placeholder while loading and
						// icon_my_defhead appears if the logo fails to load.
						if (userLogo != null && DefPublic.UserInfo != null && DefPublic.UserInfo.userLogo != null) {
							ImageLoader.ImageListener listener = ImageLoader.getImageListener(userLogo,
									0,
									R.drawable.icon_my_defhead);
							mImageLoader.get(DefPublic.UserInfo.userLogo, listener);
						}
						// 返回登录信息至初始页面传递
						callHandler("AutoLoginHandler", DefPublic.UserInfo.token, new WVJBResponseCallback() {
							@Override
							public void callback(Object data) {
							}
						});
					}
				}
			}
		};



		/**
		 * Both overrides only delegate to the base class, so page loads and navigations keep the
		 * behavior WVJBWebViewClient gives them.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
