/*
 * Shows a web page inside a screen with a custom title bar. The url, title and goback values come
 * from the launching Intent's extras, and initView wires the title bar buttons before loading the
 * url. Both back paths either start MainActivity when goback is "MainActivity", step back through
 * the WebView history, or close the screen. ShareSDK is started in initView and stopped in
 * onDestroy, so the two calls stay paired.
 */
package com.valsafen.db.main.my.MyBalance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import tool.WVJBWebViewClient;

import widget.CircularImage.CircularImage;
import widget.MyEdit;
import widget.TitleMenu.MyMenu;

public class BalanceHTTPSActivity extends BaseActivity implements
		View.OnClickListener {
	private MyMenu main_title;
	private String phone = "", pwd = "";
	private MyEdit loginName, password;
	private Button bt_login;
	private TextView username, bt_reg, bt_pwd;
	private CircularImage userLogo;

	private WebView web_context;
	/** js 双向通信 */
	private WVJBWebViewClient webViewClient;

	private String mUrl = "", mTitle = "", mGoBack = "";
	private ImageLoader mImageLoader;
	// 创建网络请求 volley
	public RequestQueue mQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		// The layout must be set before initView, because initView looks views up with
		// findViewById.
		setContentView(R.layout.my_setting_normal_html5_act);
		initView();
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	int time = 60;

	private void initView() {

		// The image loader and request queue are taken from the application object rather than
		// created here.
		MyApplication application = (MyApplication) getApplication();
		mImageLoader = application.mImageLoader;
		mQueue = application.mQueue;

		ShareSDK.initSDK(this);

		main_title = (MyMenu) findViewById(R.id.main_title);

		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoBack != null && mGoBack.equals("MainActivity")) {
					Intent gotoAct = new Intent(BalanceHTTPSActivity.this,
							MainActivity.class);
					startActivity(gotoAct);
					finish();
				} else {
					// With page history, back goes one page back and shows the close button so the
					// user can still leave in one tap; with no history it finishes.
					if (web_context.canGoBack()) {
						main_title.getWebClose().setVisibility(View.VISIBLE);

						web_context.goBack();
					} else {
						finish();
					}

				}

			}
		});
		main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (web_context != null && mUrl != null) {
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

		Bundle bundles = this.getIntent().getExtras();
		// Without extras, url, title and goback keep their empty defaults; a bundle lacking a key
		// gives null, which the later null checks cover.
		if (bundles != null) {
			mUrl = bundles.getString("url");
			mTitle = bundles.getString("title");
			mGoBack = bundles.getString("goback");
		}
		main_title.setTitlename(mTitle);

		web_context = (WebView) findViewById(R.id.web_context);
		// Both callbacks of this listener hand their work to the UI thread through runOnUiThread.
		SslPinningWebViewClient webViewClient = new SslPinningWebViewClient(
				new LoadedListener() {

					@Override
					public void Loaded(String url) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					@Override
					public void PinningPreventedLoading(String host) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				});

		web_context.setWebViewClient(webViewClient);

		if (mUrl != null) {
			web_context.loadUrl(mUrl);
		}
	}

	@Override
	public void onBackPressed() {
		// Each branch calls finish, starting MainActivity first when goback asks for it;
		// super.onBackPressed then runs the default back handling.
		if (mGoBack != null) {
			if (mGoBack.equals("MainActivity")) {

				Intent gotoAct = new Intent(BalanceHTTPSActivity.this,
						MainActivity.class);
				startActivity(gotoAct);

				finish();
			} else
				finish();
		} else
			finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
