/*
 * Shows the settings screen and handles logout. initView binds the title back control to close the
 * screen, and binds four setting rows plus a logout button to this activity's onClick. onClick
 * sends each row to a help page, the feedback screen or a logout request. Logout posts through the
 * application's shared Volley queue, and the reply reaches netHandler. On a head code of 1,
 * netHandler clears the global user info, stores login type 0, broadcasts the logout action and
 * closes the screen. initView must run after setContentView, so the views exist and mQueue is set
 * before any click.
 */
package com.valsafen.db.main.my.setting;

import Model.HeadModel;
import Model.duobao.findGoods;
import Model.duobao.goodsList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.type.TypeSearchAdapter;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.MyButton;
import widget.MySettingButton;
import widget.TitleMenu.MyMenu;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	int time = 60;

	public RequestQueue mQueue = null;
	private ImageLoader mImageLoader;

	/**
	 * 声明变量
	 */
	private int curPageNum = 0;
	private int pageNum = 1;
	private int pageSize = DefPublic.PAGE_SIZE;
	private String keyWord = "";
	private int lastItem = 0;
	private int classifyId;

	/**
	 * 声明一个公共的handler，用于接收服务器返回信息
	 */
	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean requestBean, String result) {

			// Replies are told apart by the request URL, so this one handler serves every request
			// the screen sends.
			if (requestBean.getUrl().contains("/findGoods")) {
				findGoods data = GsonUtils.gsonElement2Bean(result, "data",
						findGoods.class);
				if (data != null) {

					curPageNum++;

					m_findGood.addAll(data.goodsList);

					findGoodadp.setDataList(m_findGood);
					lv_findGoodList.setAdapter(findGoodadp);
				}
			}

			else if (requestBean.getUrl().contains("/userLogout")) {

				HeadModel data = GsonUtils.gsonElement2Bean(result, "head",
						HeadModel.class);
				// Only code 1 counts as a successful logout; any other code or a head that fails
				// to parse leaves the user logged in and shows nothing.
				if (data != null && data.getCode() == 1) {
					DefPublic.UserInfo = null;
					Toast.makeText(SettingActivity.this, data.getMsg(),
							Toast.LENGTH_SHORT).show();
					LDPreferences ldp = new LDPreferences(SettingActivity.this);
					// The logged-out state is written to LDPreferences as well as clearing the
					// in-memory UserInfo above.
					ldp.setLoginType(0);

					Intent intent = new Intent();
					intent
							.setAction(DefPublic.BROADCAST_LOGINOUT);
					intent.putExtra("type", "loginout");

					// The broadcast goes out before finish, so listeners for BROADCAST_LOGINOUT
					// receive the "type" extra "loginout" while this screen closes.
					SettingActivity.this.sendBroadcast(intent);

					SettingActivity.this.finish();
				}
			}
		}

		@Override
		public void error(RequestBean requestBean, String errorString) {

		}
	};

	private ListView lv_findGoodList;

	private TypeSearchAdapter findGoodadp;
	private ArrayList<goodsList> m_findGood;

	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Activity被创建时触发
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarSupportNavigateUp();

		setContentView(R.layout.my_setting_act);

		initView();
	}

	private void initView() {
		MyApplication application = ((MyApplication) getApplication());
		// The image loader and request queue are taken from the application, so requests from this
		// screen share the queue held by MyApplication.
		mImageLoader = application.mImageLoader;
		mQueue = application.mQueue;

		MyMenu main_title = (MyMenu) this.findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		MySettingButton nomal = (MySettingButton) this.findViewById(R.id.nomal);
		MySettingButton qut = (MySettingButton) this.findViewById(R.id.qut);
		MySettingButton about = (MySettingButton) this.findViewById(R.id.about);
		MySettingButton ver = (MySettingButton) this.findViewById(R.id.ver);
		MyButton close = (MyButton) this.findViewById(R.id.close);
		nomal.setOnClickListener(this);
		qut.setOnClickListener(this);
		about.setOnClickListener(this);
		ver.setOnClickListener(this);
		close.setOnClickListener(this);
		// The version row shows the global app version with a V prefix; for example, 1.2 is shown
		// as V1.2.
		ver.setRightText("V" + DefPublic.AppVersion);

		// The logout button is shown only when a user with a token is held; its visibility is set
		// once here at creation.
		if (DefPublic.UserInfo != null && DefPublic.UserInfo.token != null) {
			close.setVisibility(View.VISIBLE);
		} else {
			close.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		Bundle bundle;
		switch (view.getId()) {
		// The nomal and about rows open the same HTML5 activity and differ only in the title and
		// url placed in the bundle.
		case R.id.nomal:

			bundle = new Bundle();
			bundle.putString("title", "常见问题");
			bundle.putString("url", "http://m.shop.example/h5/wenti1.html");
			Tools.refreshTo(this, SettingNormalHtml5Activity.class, bundle);
			break;
		case R.id.qut:

			Tools.refreshTo(this, SettingAskActivity.class, new Bundle());
			break;
		case R.id.about:

			bundle = new Bundle();
			bundle.putString("title", "关于夺呗");
			bundle.putString("url", "http://m.shop.example/h5/about.html");
			Tools.refreshTo(this, SettingNormalHtml5Activity.class, bundle);
			break;
		case R.id.close:
			// This check looks only for UserInfo, so the token passed on may still be null.
			if (DefPublic.UserInfo != null) {
				userLogout(view.getContext(), DefPublic.UserInfo.token);
			} else {
				Toast.makeText(view.getContext(), "尚未登录！", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the logout request from the token through userRouter and queues it; the result
	 * arrives later in netHandler's /userLogout branch.
	 */
	private void userLogout(Context mContext, String token) {
		userRouter userrouter = new userRouter(mContext);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.userLogout(token), netHandler);
		mQueue.add(postReq.getReq());
	}
}
