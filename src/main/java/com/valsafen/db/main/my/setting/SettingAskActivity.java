/*
 * Collects feedback text from the user and posts it to the server. initView wires the title bar's
 * back control to close the screen and its menu control to read the input box and call feedBack.
 * feedBack sends the token, app version, client type and content through the application's shared
 * Volley queue. netHandler shows an ok toast and closes the screen when the reply's head code is
 * 1; otherwise it shows a close toast with the server message. Network errors show the error text.
 */
package com.valsafen.db.main.my.setting;

import Model.HeadModel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.TitleMenu.MyMenu;

public class SettingAskActivity extends BaseActivity implements
View.OnClickListener {

	int time = 60;

	public RequestQueue mQueue = null;
	private ImageLoader mImageLoader;

	EditText ask_input;

	/**
	 * 声明一个公共的handler，用于接收服务器返回信息
	 */
	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean requestBean, String result) {

			// Only replies whose URL contains the feedback path are handled here.
			if (requestBean.getUrl().contains("/feedBack")) {
				HeadModel data = GsonUtils.gsonElement2Bean(result, "head",
						HeadModel.class);
				// If the reply has no head that parses, no toast is shown and the screen stays
				// open.
				if (data != null) {
					if (data.getCode() == 1) {
						Tools.myToast(SettingAskActivity.this,
								R.drawable.icon_toast_ok, data.getMsg(), Toast.LENGTH_SHORT);
						SettingAskActivity.this.finish();
					} else {
						Tools.myToast(SettingAskActivity.this,
								R.drawable.icon_toast_close, data.getMsg(), Toast.LENGTH_SHORT);
					}
				}
			}
		}

		@Override
		public void error(RequestBean requestBean, String errorString) {

			Tools.myToast(SettingAskActivity.this,
					R.drawable.icon_toast_close, errorString, Toast.LENGTH_SHORT);
		}
	};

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

		setContentView(R.layout.my_setting_ask_act);

		initView();
	}

	private void initView() {
		MyApplication application = ((MyApplication) getApplication());
		mImageLoader = application.mImageLoader;
		mQueue = application.mQueue;

		MyMenu main_title = (MyMenu) this.findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingAskActivity.this.finish();
			}
		});
		// The title bar's menu control acts as the submit button.
		main_title.setOn_menu_rl(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting needs a logged-in user with a token; otherwise only a toast is shown
				// and no request is sent.
				if (DefPublic.UserInfo != null
						&& DefPublic.UserInfo.token != null) {

					// The content is sent as typed, so an empty box sends an empty string.
					String content = ask_input.getText().toString();

					// Appending "" turns the client type into the String that feedBack's type
					// parameter takes.
					feedBack(SettingAskActivity.this,
							DefPublic.UserInfo.token, DefPublic.AppVersion,
							DefPublic.clientType + "", content);
				} else {
					Tools.myToast(SettingAskActivity.this,
							R.drawable.icon_toast_ok, "您尚未登录", Toast.LENGTH_SHORT);
				}
			}
		});

		// ask_input is looked up after the listeners are set; this works because the box is read
		// only when the menu control is clicked.
		ask_input = (EditText) this.findViewById(R.id.ask_input);
	}

	private void feedBack(Context mContext, String token, String version,
			String type, String content) {
		userRouter userrouter = new userRouter(mContext);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.feedBack(token, version, type, content),
				netHandler);
		mQueue.add(postReq.getReq());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nomal:

			// Opens the HTML5 activity with an empty bundle, so no title or url is passed to it.
			Tools.refreshTo(this, SettingNormalHtml5Activity.class,
					new Bundle());
			break;

		default:
			break;
		}
	}
}
