/*
 * Splash screen that fetches a promotional image and moves on after a fixed delay. onCreate
 * requests ad info of type 1 and schedules a runnable for 6000 ms, and when it fires,
 * getFirstOpenApp decides between MainActivity and the guide tour. A successful response loads
 * picUrl into imgnet, and tapping that image opens its bankUrl in SettingNormalHtml5Activity
 * instead, cancelling the scheduled redirect. onDestroy removes the runnable so no redirect starts
 * after the activity is gone.
 */
package com.valsafen.db;

import Model.duobao.initAdvInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import cn.jpush.android.api.InstrumentedActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

public class logoAct extends InstrumentedActivity {
	public RequestQueue mQueue = null;
	LDPreferences ldp;
	private ImageLoader mImageLoader;
	public MyApplication mApplication = null;
	public Handler mHandler = null;
	public Runnable mRunnable = null;
	public ImageView imgnet = null;
	public initAdvInfo data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_act);
		imgnet = (ImageView) findViewById(R.id.imgnet);
		imgnet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until the response has set data, and only a bankUrl longer than
				// 8 characters is opened, so an 8-character URL does nothing. Removing the
				// runnable first keeps the timed redirect from opening a second screen.
				if (data != null && data.bankUrl != null
						&& data.bankUrl.length() > 8) {
					mHandler.removeCallbacks(mRunnable);
					Bundle bundle = new Bundle();
					bundle.putString("title", data.picName);
					bundle.putString("url", data.bankUrl);
					bundle.putString("goback", "MainActivity");
					Tools.refreshTo((Activity) v.getContext(),
							SettingNormalHtml5Activity.class, bundle);
					finish();
				}
			}
		});
		mImageLoader = ((MyApplication) getApplication()).mImageLoader;

		mApplication = (MyApplication) getApplication();
		mQueue = mApplication.mQueue;

		initAdvInfo(this, 1);
		DefPublic.AppVersion = Tools.getVersion(this);

		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				ldp = new LDPreferences(logoAct.this);
				// ldp is built inside the runnable, at redirect time, so it reads the preferences
				// as they stand after the delay.
				Intent gotoAct = new Intent(logoAct.this, ldp.getFirstOpenApp() ? MainActivity.class : guideAct.class);
				startActivity(gotoAct);
				finish();
			}
		};
		mHandler.postDelayed(mRunnable, 6000);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	private void initAdvInfo(Context context, int type) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(mainrouter
				.initAdvInfo(type), netHandler);
		mQueue.add(postReq.getReq());
	}

	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean requestBean, String result) {
			if (requestBean.getUrl().contains(
					"/initAdvInfo")) {
				data = GsonUtils.gsonElement2Bean(result, "data",
						initAdvInfo.class);
				if (data != null && data.picUrl != null) {
					
					// The placeholder 0 leaves the image unchanged while loading, and
					// R.drawable.logo is shown if the download fails.
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							imgnet, 0, R.drawable.logo);
					mImageLoader.get(data.picUrl, listener);
				}

			} 
		}

		// Failures are ignored, and the splash still leaves through the 6-second timer.
		@Override
		public void error(RequestBean requestBean, String result) {

		}
	};

	public Handler handler = new Handler();
}
