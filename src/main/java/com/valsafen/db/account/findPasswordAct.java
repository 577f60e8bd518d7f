/*
 * Walks a user through a three-panel password reset: rl_1 collects the phone number and SMS code,
 * rl_2 takes the new password, and rl_3 confirms success. Button clicks in onClick call one of
 * four request helpers, and each helper posts to the shared Volley queue with the same netHandler,
 * which tells responses apart by URL substring. The steps depend on each other in order:
 * checkVerCode stores mAuthKey and reveals rl_2, resetPwd sends that key with phone and newPwds,
 * and a successful reset starts userLogin with the same credentials. A login response with a head
 * stores the user in DefPublic and LDPreferences and shows rl_3.
 */
package com.valsafen.db.account;

import Model.HeadModel;
import Model.my.userLogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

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

import widget.MyEdit;
import widget.TitleMenu.MyMenu;

public class findPasswordAct extends BaseActivity implements View.OnClickListener {
	/**
	 * True while set_pwd holds 6 to 15 characters, and it decides which confirm button is visible.
	 */
	private boolean ispwd = false;

	String imei = "";
	String mac = "";
	String phone = "";
	String vercode = "";
	String pwd = "";
	String newPwds = "";
	/**
	 * Token returned by checkVerCode and sent back by resetPwd, so it stays empty until step one
	 * succeeds.
	 */
	String mAuthKey = "";
	private RelativeLayout rl_1, rl_2, rl_3;
	MyMenu main_title;
	private MyEdit reg_phone, reg_pwd, reg_code, set_pwd, ret_pwd;
	private Button step_bt, goback, step_bt2, reg_ok, reg_ok2, reg_bt_code,
			reg_bt_code2;
	private ImageLoader mImageLoader;
	private TextView protoced;
	public RequestQueue mQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		setContentView(R.layout.find_password_act);
		initView();
	}

	/**
	 * Single response handler for all four requests, where the URL substring picks the branch, so
	 * a new endpoint needs its own branch here.
	 */
	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean requestBean, String result) {
			// Login after a reset: when the head parses, the user data replaces
			// DefPublic.UserInfo, and the phone and new password are written to preferences before
			// rl_3 is shown with the back button hidden.
			if (requestBean.getUrl().contains("/userLogin")) {
				HeadModel head = GsonUtils.gsonElement2Bean(result, "head",
						HeadModel.class);
				if (head != null) {
					userLogin data = GsonUtils.gsonElement2Bean(result, "data",
							userLogin.class);
					DefPublic.UserInfo = data;
					LDPreferences ldp = new LDPreferences(
							findPasswordAct.this);
					ldp.setLoginType(DefPublic.LOGIN_TYPE_FIRST);
					ldp.setUidStr(DefPublic.UserInfo.userId);

					ldp.setUserName(phone);
					ldp
							.setEncryptPswd(newPwds);

					rl_2.setVisibility(View.GONE);
					rl_3.setVisibility(View.VISIBLE);
					main_title.setOn_back_Visible(View.GONE);
				}
			} else if (requestBean.getUrl().contains(
					"/validateMobileCode")) {
				HeadModel head = GsonUtils.gsonElement2Bean(result, "head",
						HeadModel.class);
				if (head != null) {
					if (head.getCode() == 1) {
						Tools.myToast(findPasswordAct.this,
								R.drawable.icon_toast_ok, head.getMsg(), Toast.LENGTH_SHORT);
						// Countdown for the resend button, run on regHandler once per second from
						// the shared time field. Trace from time = 60: the first tick, one second
						// after success, disables the button and shows 59, the 60th tick shows 0,
						// and the 61st re-enables it, restores the resend label and resets time to
						// 60 for the next round.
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
					} else {
						Tools.myToast(findPasswordAct.this,
								R.drawable.icon_toast_close, head.getMsg(), Toast.LENGTH_SHORT);
					}
				} else {
					Tools.myToast(findPasswordAct.this,
							R.drawable.icon_toast_close, "更改失败！", Toast.LENGTH_SHORT);
				}
			} else if (requestBean.getUrl().contains("/checkVerCode")) {
				HeadModel head = GsonUtils.gsonElement2Bean(result, "head",
						HeadModel.class);
				if (head != null) {
					if (head.getCode() == 1) {

						// The data element is read as a plain string, and only a non-null key
						// advances from rl_1 to rl_2.
						mAuthKey = GsonUtils.gsonElement2Bean(result, "data",
								String.class);
						if (mAuthKey != null) {
							rl_1.setVisibility(View.GONE);
							rl_2.setVisibility(View.VISIBLE);
						}
					} else {
						Tools.myToast(findPasswordAct.this,
								R.drawable.icon_toast_close, head.getMsg(), Toast.LENGTH_SHORT);
					}

				}
			} else if (requestBean.getUrl().contains("/resetPwd")) {
				HeadModel head = GsonUtils.gsonElement2Bean(result, "head",
						HeadModel.class);
				if (head != null) {
					if (head.getCode() == 1) {
						// Logs in straight away with the phone captured at step one and the
						// password just set, so the stored credentials match the new password.
						userLogin(findPasswordAct.this, phone, newPwds);
					} else {
						Tools.myToast(findPasswordAct.this,
								R.drawable.icon_toast_close, head.getMsg(), Toast.LENGTH_SHORT);
					}

				}
			}
		}

		@Override
		public void error(RequestBean requestBean, String result) {
			// Errors from any of the four requests show only as a toast with the returned text,
			// and the visible panel does not change.
			Tools.myToast(findPasswordAct.this, R.drawable.icon_toast_close,
					result, Toast.LENGTH_SHORT);
		}
	};

	private void initView() {
		MyApplication application = (MyApplication) getApplication();
		mImageLoader = application.mImageLoader;
		mQueue = application.mQueue;
		imei = Tools.getDeviceId(this);
		mac = Tools.getMacAddress(this);
		// Device id and MAC are padded on the right with '0' to exactly 16 characters, and values
		// of 16 or more are kept as they are. Example: "12345" plus nineteen zeros cut at 16 gives
		// "12345" followed by eleven zeros.
		if (imei.length() < 16) {
			String val = imei + "0000000000000000000";
			imei = val.substring(0, 16);
		}
		if (mac.length() < 16) {
			String val = mac + "0000000000000000000";
			mac = val.substring(0, 16);
		}
		rl_1 = ((RelativeLayout) findViewById(R.id.rl_1));
		rl_2 = ((RelativeLayout) findViewById(R.id.rl_2));
		rl_3 = ((RelativeLayout) findViewById(R.id.rl_3));
		main_title = (MyMenu) findViewById(R.id.main_title);
		// Back steps one panel: from rl_1 it closes, from rl_2 it returns to rl_1, and from rl_3
		// it resets to rl_2 and then closes anyway.
		main_title.setOn_back_ly(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rl_1.getVisibility() == View.VISIBLE) {
					finish();
				} else if (rl_2.getVisibility() == View.VISIBLE) {
					rl_1.setVisibility(View.VISIBLE);
					rl_2.setVisibility(View.GONE);
					rl_3.setVisibility(View.GONE);
				} else if (rl_3.getVisibility() == View.VISIBLE) {
					rl_1.setVisibility(View.GONE);
					rl_2.setVisibility(View.VISIBLE);
					rl_3.setVisibility(View.GONE);
					finish();
				}
			}
		});
		reg_phone = ((MyEdit) findViewById(R.id.reg_phone));
		// Swaps each button pair on key events, and the "2" variants, the only ones onClick has
		// cases for, appear only when the phone field is non-empty. Returning false lets the field
		// still process the key.
		reg_phone.setOnKey(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (reg_phone.getText() != null
						&& reg_phone.getText().length() > 0) {
					reg_bt_code.setVisibility(View.GONE);
					reg_bt_code2.setVisibility(View.VISIBLE);
					step_bt.setVisibility(View.GONE);
					step_bt2.setVisibility(View.VISIBLE);
				} else {
					reg_bt_code.setVisibility(View.VISIBLE);
					reg_bt_code2.setVisibility(View.GONE);
					step_bt.setVisibility(View.VISIBLE);
					step_bt2.setVisibility(View.GONE);
				}
				return false;
			}
		});
		reg_pwd = ((MyEdit) findViewById(R.id.reg_pwd));
		reg_code = ((MyEdit) findViewById(R.id.reg_code));
		step_bt = ((Button) findViewById(R.id.step_bt));
		step_bt2 = ((Button) findViewById(R.id.step_bt2));
		reg_bt_code = ((Button) findViewById(R.id.reg_bt_code));
		reg_bt_code2 = ((Button) findViewById(R.id.reg_bt_code2));
		reg_bt_code2.setOnClickListener(this);
		step_bt.setOnClickListener(this);
		step_bt2.setOnClickListener(this);
		reg_ok = ((Button) findViewById(R.id.reg_ok));
		reg_ok2 = ((Button) findViewById(R.id.reg_ok2));
		reg_ok.setOnClickListener(this);
		reg_ok2.setOnClickListener(this);
		set_pwd = ((MyEdit) findViewById(R.id.set_pwd));
		ret_pwd = ((MyEdit) findViewById(R.id.ret_pwd));
		set_pwd.setOnClickListener(this);
		ret_pwd.setOnClickListener(this);
		goback = ((Button) findViewById(R.id.goback));
		goback.setOnClickListener(this);

		set_pwd.setOnTextChange(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Accepted length is 6 to 15 inclusive, so a 5- or 16-character entry keeps reg_ok
				// shown and reg_ok2 hidden.
				if (set_pwd.getText() != null && set_pwd.getText().length() > 5
						&& set_pwd.getText().length() < 16) {
					ispwd = true;
				} else {
					ispwd = false;
				}
				if (ispwd) {
					reg_ok2.setVisibility(View.VISIBLE);
					reg_ok.setVisibility(View.GONE);
				} else {
					reg_ok.setVisibility(View.VISIBLE);
					reg_ok2.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Each request helper builds its body through userRouter and queues it, and the answer arrives
	 * later in netHandler, not as a return value.
	 */
	private void userLogin(Context context, String loginName, String password) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter
				.userLogin(loginName, password), netHandler);
		mQueue.add(postReq.getReq());
	}

	private void validateMobileCode(Context context, String mobile, int type) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter
				.validateMobileCode(mobile, type), netHandler);
		mQueue.add(postReq.getReq());
	}

	private void checkVerCode(Context context, String mobile, String verCode) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter
				.checkVerCode(mobile, verCode), netHandler);
		mQueue.add(postReq.getReq());
	}

	private void resetPwd(Context context, String mobile, String authKey,
			String newPwd) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter.resetPwd(
				mobile, authKey, newPwd), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * Its handleMessage is empty, and it serves only as the target for the countdown's postDelayed
	 * calls.
	 */
	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

		}
	};

	/**
	 * Seconds left on the resend countdown, which the countdown runnable reads, decrements and
	 * resets.
	 */
	int time = 60;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_bt_code2: {
			// Uses a local copy of the number, so this click does not set the phone field, which
			// only step_bt2 assigns. A number needs at least 11 characters to be sent, with type
			// 2.
			String phone = reg_phone.getText().toString();
			if (phone != null && phone.length() > 10) {
				validateMobileCode(this, phone, 2);
			} else {
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.step_bt2:
			// Captures the phone number used by every later step, including resetPwd and the
			// follow-up login.
			this.phone = reg_phone.getText();
			vercode = reg_code.getText();
			if (pwd == null && vercode == null) {
				Toast.makeText(this, "您输入的信息有误！", Toast.LENGTH_SHORT).show();
				return;
			}
			checkVerCode(this, this.phone, vercode);
			break;
		case R.id.reg_ok2: {
			// newPwds is assigned before the match check, so it holds the typed value even when
			// the confirmation differs.
			newPwds = set_pwd.getText();
			String ret = ret_pwd.getText();
			if (newPwds.equals(ret)) {
				resetPwd(this, this.phone, mAuthKey, newPwds);
			} else {
				Tools.myToast(this,
						R.drawable.icon_toast_close, "密码不正确！", Toast.LENGTH_SHORT);
			}

			break;
		}

		case R.id.goback:
			this.closeActivity();
			break;
		default:
			break;
		}
	}
}
