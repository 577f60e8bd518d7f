/*
 * Registers a new account from a phone number, an SMS code and a password, then logs in with the
 * same credentials. Three text watchers keep isphone, iscode and ispwd in step with the inputs and
 * swap which button of each pair is visible, so reg_bt2 appears only when all three hold. Clicking
 * it sends userRegister through the application's shared Volley queue. netHandler tells replies
 * apart by URL substring; after a successful register it sends userLogin, then broadcasts the
 * login and closes the screen. A successful code request starts a 60-second resend countdown
 * driven by regHandler and the time field.
 */
package com.valsafen.db.account;

import Model.HeadModel;
import Model.my.userLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.MyEdit;
import widget.MyTextParser;
import widget.TitleMenu.MyMenu;

public class regAct extends BaseActivity implements View.OnClickListener {
	private MyEdit reg_phone, reg_pwd, reg_code;
	private Button reg_bt, reg_bt2, reg_bt_code,reg_bt_code2;
	private int txt_sp_10, txt_sp_12, db_color_e;
	String imei = "", mac = "";
	String phone = "", pwd = "";
    private TextView protoced;
	private ImageLoader mImageLoader;
	public RequestQueue mQueue = null;// 全局的请求队列
	/**
	 * One callback serves all three requests. Each reply is matched by whether the request URL
	 * contains an endpoint path, and every reply, success or error, first closes the progress
	 * dialog.
	 */
	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean bean, String response) {
			closeProgressDialog();
			if (bean.getUrl().contains("/userRegister")) {
				HeadModel head = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				// Only code 1 counts as success. The phone and pwd fields captured at submit time
				// are saved to preferences and reused for the automatic login, so they must be set
				// before userRegister is called.
				if(head!=null&&head.getCode()==1){
					Tools.myToast(regAct.this, R.drawable.icon_toast_ok,
							head.getMsg(), Toast.LENGTH_SHORT);
					LDPreferences ldp = new LDPreferences(regAct.this);
					ldp.setUserName(phone);
					ldp.setEncryptPswd(pwd);
					ldp.setLoginType(DefPublic.LOGIN_TYPE_FIRST);
					DefPublic.LOGIN_TYPE = DefPublic.LOGIN_TYPE_FIRST;
					openProgressDialog();
					userLogin(regAct.this, phone,pwd);
				}
			}else if (bean.getUrl().contains("/userLogin")) {
				HeadModel head = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				// Unlike the register branch, head's code is not checked here. The data element
				// becomes the global DefPublic.UserInfo before the login broadcast goes out and
				// the activity finishes.
				if(head!=null){
					userLogin login = GsonUtils.gsonElement2Bean(response, "data", userLogin.class);
					DefPublic.UserInfo = login;
					Tools.myToast(regAct.this, R.drawable.icon_toast_ok,
							head.getMsg(), Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setAction(DefPublic.BROADCAST_LOGININ);
					intent.putExtra("type", "qqyumidi");
					sendBroadcast(intent);
					finish();
				}
			}else if (bean.getUrl().contains("/validateMobileCode")) {
				HeadModel data = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if(data!=null){
					if(data.getCode()==1){
						Tools.myToast(regAct.this, R.drawable.icon_toast_ok,
								data.getMsg(), Toast.LENGTH_SHORT);
						// The Runnable reposts itself every second, decrementing time and showing
						// the remaining seconds on reg_bt_code2 while keeping it unclickable.
						// Starting from 60, the button shows 59 after the first second. When time
						// reaches 0, the Runnable re-enables the button and resets time to 60 for
						// the next request.
						regHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (time > 0) {
									time--;
									reg_bt_code2.setClickable(false);
									reg_bt_code2.setText(time + "秒后重发");
									regHandler.postDelayed(this, 1000);
								} else {
									reg_bt_code2.setClickable(true);
									reg_bt_code2.setText("重新发送");
									time = 60;
									regHandler.removeCallbacks(this);
								}
							}
						}, 1000);
					}else{
						Tools.myToast(regAct.this, R.drawable.icon_toast_close,
								data.getMsg(), Toast.LENGTH_SHORT);
					}

				}else{
					Tools.myToast(regAct.this, R.drawable.icon_toast_close,
							"更改失败！", Toast.LENGTH_SHORT);
				}
			}
		}
		@Override
		public void error(RequestBean bean, String error) {
			closeProgressDialog();
			Tools.myToast(regAct.this, R.drawable.icon_toast_close,
					error, Toast.LENGTH_SHORT);
		}
	};

	private boolean isphone = false, iscode = false, ispwd = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarSupportNavigateUp();
		setContentView(R.layout.reg_act);
		txt_sp_10 = getResources().getDimensionPixelSize(R.dimen.txt_sp_10);
		txt_sp_12 = getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
		initView();
    }
	/**
	 * handleMessage is empty; the handler only queues the countdown Runnable on the UI thread,
	 * where it can safely touch reg_bt_code2.
	 */
	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private void initView() {
		MyApplication application = (MyApplication) getApplication();
		mImageLoader = application.mImageLoader;
		mQueue = application.mQueue;
		imei = Tools.getDeviceId(regAct.this);
		mac = Tools.getMacAddress(regAct.this);
		// Both identifiers are padded with zeros on the right to at least 16 characters; longer
		// values are left unchanged. For example, a 5-character imei gets 11 zeros appended,
		// giving 16 characters. imei followed by mac later forms the sid.
		if (imei.length() < 16) {
			String val = imei + "0000000000000000000";
			imei = val.substring(0, 16);
		}
		if (mac.length() < 16) {
			String val = mac + "0000000000000000000";
			mac = val.substring(0, 16);
		}

		MyMenu main_title = (MyMenu) findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reg_phone = (MyEdit) findViewById(R.id.reg_phone);
		// These watchers read reg_bt, reg_bt2, reg_bt_code and reg_bt_code2, which are assigned
		// further down in initView, so they must not fire before initView returns.
		reg_phone.setOnTextChange(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty phone swaps reg_bt_code for reg_bt_code2, the only code button
				// with a click listener. The stricter length check happens on click.
				if (reg_phone.getText() != null
						&& reg_phone.getText().length() > 0) {
					reg_bt_code.setVisibility(View.GONE);
					reg_bt_code2.setVisibility(View.VISIBLE);
					isphone = true;
				} else {
					isphone = false;
					reg_bt_code.setVisibility(View.VISIBLE);
					reg_bt_code2.setVisibility(View.GONE);
				}

				// Each watcher repeats this check, so reg_bt2 is visible exactly when all three
				// flags are true and reg_bt otherwise.
				if (isphone && iscode && ispwd) {
					reg_bt2.setVisibility(View.VISIBLE);
					reg_bt.setVisibility(View.GONE);
				} else {
					reg_bt.setVisibility(View.VISIBLE);
					reg_bt2.setVisibility(View.GONE);
				}
			}
		});
        reg_pwd = (MyEdit) findViewById(R.id.reg_pwd);
		reg_pwd.setOnTextChange(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Accepts lengths 6 to 15, the same range onClick enforces. For example, 5 or 16
				// characters clears ispwd.
				if (reg_pwd.getText() != null
						&& reg_pwd.getText().length() > 5 && reg_pwd.getText().length() < 16) {
					ispwd = true;
				} else {
					ispwd = false;
				}

				if (isphone && iscode && ispwd) {
					reg_bt2.setVisibility(View.VISIBLE);
					reg_bt.setVisibility(View.GONE);
				} else {
					reg_bt.setVisibility(View.VISIBLE);
					reg_bt2.setVisibility(View.GONE);
				}
			}
		});

		reg_code = (MyEdit) findViewById(R.id.reg_code);
		reg_code.setOnTextChange(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (reg_code.getText() != null
						&& reg_code.getText().length() > 0) {
					iscode = true;
				} else {
					iscode = false;
				}

				if (isphone && iscode && ispwd) {
					reg_bt2.setVisibility(View.VISIBLE);
					reg_bt.setVisibility(View.GONE);
				} else {
					reg_bt.setVisibility(View.VISIBLE);
					reg_bt2.setVisibility(View.GONE);
				}
			}
		});

		reg_bt = (Button) findViewById(R.id.reg_bt);
		reg_bt2 = (Button) findViewById(R.id.reg_bt2);
		reg_bt_code = (Button) findViewById(R.id.reg_bt_code);
		reg_bt_code2 = (Button) findViewById(R.id.reg_bt_code2);
		reg_bt_code2.setOnClickListener(this);
		reg_bt.setOnClickListener(this);
		reg_bt2.setOnClickListener(this);
		protoced=(TextView) findViewById(R.id.protoced);
		// Builds the agreement line from three spans, with the middle one in a different colour.
		// Tapping anywhere on the TextView opens the agreement page.
		MyTextParser textParser = new MyTextParser();
		textParser.append("提交注册即表示同意《", txt_sp_12, getResources().getColor(R.color.db_color_c));
		textParser.append("服务协议", txt_sp_12, getResources().getColor(R.color.db_color_k));
		textParser.append("》", txt_sp_12, getResources().getColor(R.color.db_color_c));
		textParser.parse(protoced);

		protoced.setOnClickListener(this);
	}
	/**
	 * sid is the padded IMEI and MAC, and validCode is the SMS code. The result arrives in netHandler
	 * under "/userRegister".
	 */
	private void userRegister(Context context, String sid, String validCode,
                              String username, String password, int regType) {
		// Each request method builds a fresh userRouter and passes its request bean and netHandler
		// to NormalPostRequest. Adding the request to mQueue sends it asynchronously.
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.userRegister(sid, validCode, username, password, regType),
				netHandler);
		mQueue.add(postReq.getReq());
	}

	private void userLogin(Context context, String loginName,
                           String password) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.userLogin(loginName, password), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * The reply arrives in netHandler under "/validateMobileCode", and only code 1 starts the
	 * resend countdown.
	 */
	private void validateMobileCode(Context context, String mobile, int type) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.validateMobileCode(mobile,type), netHandler);
		mQueue.add(postReq.getReq());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_bt_code2:
			// This local variable shadows the phone field. Requiring more than 10 characters means
			// at least 11 characters before a code is requested.
			String phone = reg_phone.getText().toString();
			if(phone!=null&&phone.length()>10){
				validateMobileCode(this, phone, 1);
			}else{
				Tools.myToast(this, R.drawable.icon_toast_ok,
						"请输入正确的手机号码！", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.reg_bt:
			// This reads the pwd field, which holds the value from the last reg_bt2 click rather
			// than the current input. Either way, this branch sends no request.
			if (pwd == null || pwd.length() < 6 || pwd.length() > 15) {
				Tools.myToast(this, R.drawable.icon_toast_close, "密码位数错误！",
						Toast.LENGTH_SHORT);
				break;
			}
			break;
		case R.id.reg_bt2:
			// phone and pwd are kept in fields because the register reply reuses them for
			// preferences and the follow-up login.
			this.phone = reg_phone.getText();
			pwd = reg_pwd.getText();
			String validCode = reg_code.getText();
			if(pwd!=null&&pwd.length()>=6&&pwd.length()<=15){
				if (pwd == null && validCode == null) {
					Tools.myToast(this, R.drawable.icon_toast_close, "您输入的信息有误！",
							Toast.LENGTH_SHORT);
					break;
				}
				openProgressDialog();
				// The sid is the padded imei followed by the padded mac, and regType is always 0
				// from this screen.
				userRegister(this, imei + mac, validCode, this.phone, pwd,0);
			}else{
				Tools.myToast(this, R.drawable.icon_toast_close, "密码位数错误！",
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.protoced:
            Bundle bundle = new Bundle();
            bundle.putString("title", "服务协议");
            bundle.putString("url", "http://m.regsite.example/h5/fwxy.html ");
            Tools.refreshTo(regAct.this, SettingNormalHtml5Activity.class,
                    bundle);
            break;
		default:
			break;
		}
	}
	/**
	 * Seconds remaining before a resend is allowed; only the countdown Runnable reads and writes
	 * it, on the UI thread.
	 */
	int time = 60;
}
