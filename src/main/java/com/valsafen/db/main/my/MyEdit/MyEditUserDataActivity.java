/*
 * Edits one field of the signed-in user's profile: the username, the mobile number, the password
 * or the sex. The field is chosen by the "type" extra of the starting intent. initView shows only
 * the panel for that type and wires its listeners; the title bar's menu button reads that panel's
 * input and sends one request built by userRouter onto the shared Volley queue. Every request
 * reports to the single netHandler, which closes the progress dialog, shows the server's head
 * message as a toast, and on success either closes the screen or, for a code request, starts a
 * resend countdown on regHandler. The token sent comes from DefPublic.UserInfo, so a user must
 * already be signed in.
 */
package com.valsafen.db.main.my.MyEdit;

import Model.HeadModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.MyEdit;
import widget.TitleMenu.MyMenu;

/**
 * 编辑个人信息
 */
public class MyEditUserDataActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from MyApplication in initView; all four request methods add to it, so none of them
	 * may run before initView.
	 */
	public RequestQueue mQueue = null;
	private ImageLoader mImageLoader;
	MyMenu main_title;
	@SuppressWarnings("unused")
	private RelativeLayout info = null;
	private EditText input = null;
	private ImageView status = null;
	private RelativeLayout phone = null;
	private MyEdit reg_phone = null;
	private Button reg_bt_code = null;
	private Button reg_bt_code2 = null;
	private MyEdit reg_code = null;
	private MyEdit reg_pwd = null;
	/**
	 * Set by the phone field's watcher: true once any text is entered, with no check of the
	 * number's format.
	 */
	private boolean isphone = false;
	@SuppressWarnings("unused")
	private boolean iscode = false;
	@SuppressWarnings("unused")
	private boolean ispwd = false;
	private LinearLayout changpwd = null;
	private MyEdit old_pwd = null;
	private MyEdit new_pwd = null;
	/**
	 * Chosen sex: true is sent as "0" and false as "1". It starts from DefPublic.UserDeit.sex on
	 * the sex panel and changes when a row is tapped.
	 */
	private boolean ismen = true;
	private RelativeLayout sex_rl = null;// 性别修改
	private RelativeLayout men_rl = null;// 男
	private RelativeLayout women_rl = null;// 女
	private ImageView men_img = null;
	private ImageView women_img = null;
	private int lastItem = 0;
	/**
	 * Copied from the intent's "type" extra. It picks both the panel initView shows and the
	 * request the menu button sends, so both chains of branches must use the same constants.
	 */
	private int type = 0;// 内容类型
	private int classifyId;

	/**
	 * 网络交互
	 */
	private NetHandler netHandler = new NetHandler() {
		// All four request kinds share this handler, so the branch is chosen by a substring of
		// the request URL; a new endpoint whose path contains one of these names would be routed
		// into the wrong branch. A mobile change is answered like a user info edit.
		@Override
		public void success(RequestBean bean, String response) {
			// Closed first so the dialog goes away on every reply, including one whose head cannot
			// be read.
			closeProgressDialog();
			if (bean.getUrl().contains("/editUserInfo") || bean.getUrl().contains("/modifyMobile")) {
				// Only the "head" object is read. A null result is reported with the generic
				// failure toast.
				HeadModel data = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if (data != null) {
					// A code of 1 marks success. Any other code shows the server's message and
					// keeps the screen open for another try.
					if (data.getCode() == 1) {
						Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_ok, data.getMsg(), Toast.LENGTH_SHORT);
						Intent intent = new Intent();
						// Broadcast before finishing so a screen registered for this action can
						// reload the user's details.
						intent.setAction(DefPublic.BROADCAST_ACTIVITY_EDITUSERINFO_REFLASH);
						intent.putExtra("reflash", "updata_userdeit");
						MyEditUserDataActivity.this.sendBroadcast(intent);
						finish();
					} else {
						Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_close, data.getMsg(), Toast.LENGTH_SHORT);
					}
				} else {
					Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_close, "更改失败！", Toast.LENGTH_SHORT);
				}
			} else if (bean.getUrl().contains("/validateMobileCode")) {
				HeadModel data = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if (data != null) {
					if (data.getCode() == 1) {
						Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_ok, data.getMsg(), Toast.LENGTH_SHORT);
						// The countdown starts only when the server confirms the code was sent,
						// not when the button is tapped. The first tick runs one second later and
						// shows "59秒后重发". Each tick reposts itself a second later until time
						// reaches 0, about 60 seconds after confirmation; then the button is
						// enabled again as "重新发送" and time is reset to 60.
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
						Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_close, data.getMsg(), Toast.LENGTH_SHORT);
					}
				} else {
					Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_close, "更改失败！", Toast.LENGTH_SHORT);
				}
			} else if (bean.getUrl().contains("/modifyPwd")) {
				// On success this closes the screen without the refresh broadcast. If the head
				// cannot be read, no toast is shown.
				HeadModel data = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if (data != null) {
					if (data.getCode() == 1) {
						Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_ok, data.getMsg(), Toast.LENGTH_SHORT);
						finish();
					} else {
						Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_close, data.getMsg(), Toast.LENGTH_SHORT);
					}
				}
			}
		}

		@Override
		public void error(RequestBean bean, String error) {
			// The dialog is closed and the error text is shown. Nothing is retried, and the screen
			// stays open.
			closeProgressDialog();
			Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_close, error, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Handles no messages; it serves only as a main-thread timer for the countdown runnable.
	 */
	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};
	/**
	 * Seconds left before another code may be requested; the countdown lowers it from 60 and puts
	 * it back to 60 when it ends.
	 */
	int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		// The layout must be set before initView, which looks up every view by id.
		setContentView(R.layout.my_edit_user_data_act);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		MyApplication application = (MyApplication) getApplication();
		mImageLoader = application.mImageLoader;
		mQueue = application.mQueue;
		main_title = (MyMenu) findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title.setOn_menu_rl(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == DefPublic.MYEDIT_USERNAME) {// 修改用户名
					openProgressDialog();
					// The name is sent exactly as typed, even if it is empty or unchanged; all
					// other profile fields are passed as empty strings.
					String username = input.getText().toString();
					openProgressDialog();
					editUserInfo(MyEditUserDataActivity.this, DefPublic.UserInfo.token, "", "", username, "", "", "", "", "");
				} else if (type == DefPublic.MYEDIT_MOBILE) {// 修改手机号
					// The new number, the verification code and the current password go to the
					// server without any local check; only the server's reply decides the outcome.
					String phones = reg_phone.getText();
					String reg_codes = reg_code.getText();
					String reg_pwds = reg_pwd.getText();
					openProgressDialog();
					modifyMobile(MyEditUserDataActivity.this, phones, reg_codes, reg_pwds, DefPublic.UserInfo.token);
				} else if (type == DefPublic.MYEDIT_SEX) {// 修改性别
					int sex = 0;
					// Example: after tapping the women row, ismen is false, so "1" is sent in the
					// sex field.
					if (ismen) {
						sex = 0;
					} else {
						sex = 1;
					}
					openProgressDialog();
					editUserInfo(MyEditUserDataActivity.this, DefPublic.UserInfo.token, "", "", "", sex + "", "", "", "", "");
				} else if (type == DefPublic.MYEDIT_ADDRESS) {// 修改地址
					openProgressDialog();
					editUserInfo(MyEditUserDataActivity.this, DefPublic.UserInfo.token, "", "", "", "", "", "", "", "");
				} else if (type == DefPublic.MYEDIT_SHOP) {
				} else if (type == DefPublic.MYEDIT_CHANGPWD) {
					String oldpwd = old_pwd.getText();
					String newpwd = new_pwd.getText();
					// A new password containing any character in the CJK ideograph range U+4E00 to
					// U+9FA5 is refused before its length is checked. The old password is not
					// checked here.
					Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
					Matcher m = p.matcher(newpwd);
					if (m.find()) {
						Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_close, "中文密码错误", Toast.LENGTH_SHORT);
					} else {
						// The allowed length is 6 to 15 characters. "abc123" (6) is sent, while
						// "abc12" (5) or a 16-character entry gets a toast and no request.
						if (newpwd != null && newpwd.length() > 5 && newpwd.length() < 16) {
							openProgressDialog();
							modifyPwd(MyEditUserDataActivity.this, oldpwd, newpwd, DefPublic.UserInfo.token);
						} else {
							Tools.myToast(MyEditUserDataActivity.this, R.drawable.icon_toast_close, "密码位数不正确", Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
		info = (RelativeLayout) findViewById(R.id.info);
		input = (EditText) findViewById(R.id.input);
		status = (ImageView) findViewById(R.id.status);
		phone = (RelativeLayout) findViewById(R.id.phone);
		reg_phone = (MyEdit) findViewById(R.id.reg_phone);
		reg_bt_code = (Button) findViewById(R.id.reg_bt_code);
		reg_bt_code2 = (Button) findViewById(R.id.reg_bt_code2);
		reg_code = (MyEdit) findViewById(R.id.reg_code);
		reg_pwd = (MyEdit) findViewById(R.id.reg_pwd);
		changpwd = (LinearLayout) findViewById(R.id.changpwd);
		old_pwd = (MyEdit) findViewById(R.id.old_pwd);
		new_pwd = (MyEdit) findViewById(R.id.new_pwd);
		status.setOnClickListener(this);
		changpwd.setOnClickListener(this);
		old_pwd.setOnClickListener(this);
		new_pwd.setOnClickListener(this);
		reg_bt_code.setOnClickListener(this);
		reg_bt_code2.setOnClickListener(this);
		reg_phone.setOnTextChange(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With any text in the phone field, reg_bt_code2 is shown; only that button's
				// click requests a code.
				if (reg_phone.getText() != null && reg_phone.getText().length() > 0) {
					reg_bt_code.setVisibility(View.GONE);
					reg_bt_code2.setVisibility(View.VISIBLE);
					isphone = true;
				} else {
					isphone = false;
					reg_bt_code.setVisibility(View.VISIBLE);
					reg_bt_code2.setVisibility(View.GONE);
				}
			}
		});
		reg_pwd.setOnTextChange(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the same 6 to 15 character range as the password change.
				if (reg_pwd.getText() != null && reg_pwd.getText().length() > 5 && reg_pwd.getText().length() < 16) {
					ispwd = true;

				} else {
					ispwd = false;
				}
			}
		});
		reg_code.setOnTextChange(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (reg_code.getText() != null && reg_code.getText().length() > 0) {
					iscode = true;
				} else {
					iscode = false;
				}
			}
		});
		sex_rl = (RelativeLayout) findViewById(R.id.sex_rl);
		men_rl = (RelativeLayout) findViewById(R.id.men_rl);
		women_rl = (RelativeLayout) findViewById(R.id.women_rl);
		men_img = (ImageView) findViewById(R.id.men_img);
		women_img = (ImageView) findViewById(R.id.women_img);
		men_rl.setOnClickListener(this);
		women_rl.setOnClickListener(this);
		// 初始化
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, type stays 0, no panel is made visible and no title is set.
		if (bundle != null) {
			type = bundle.getInt("type");
			if (type == DefPublic.MYEDIT_USERNAME) {// 修改用户名
				info.setVisibility(View.VISIBLE);
				input.setText(DefPublic.UserDeit.username);
				// The watcher compares the field with the starting name so the menu icon shows
				// whether the name has been edited.
				input.addTextChangedListener(new myTextWatcher(DefPublic.UserDeit.username));
			} else if (type == DefPublic.MYEDIT_MOBILE) {// 修改手机号
				phone.setVisibility(View.VISIBLE);
			} else if (type == DefPublic.MYEDIT_CHANGPWD) {// 修改密码
				changpwd.setVisibility(View.VISIBLE);
			} else if (type == DefPublic.MYEDIT_SEX) {// 修改性别
				sex_rl.setVisibility(View.VISIBLE);
				// A stored sex of 0 marks the men row as selected; any other value marks the women
				// row.
				if (DefPublic.UserDeit.sex == 0) {
					ismen = true;
					men_img.setImageResource(R.drawable.icon_change_pwd);
					women_img.setImageResource(R.drawable.icon_list_c1);
				} else {
					ismen = false;
					men_img.setImageResource(R.drawable.icon_list_c1);
					women_img.setImageResource(R.drawable.icon_change_pwd);
				}
			} else if (type == DefPublic.MYEDIT_ADDRESS) {// 修改地址

			} else if (type == DefPublic.MYEDIT_SHOP) {
			}

			String title = bundle.getString("title");// 标题
			main_title.setTitlename(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.status:
			// The status icon clears the name field.
			input.setText("");
			break;
		case R.id.reg_bt_code2:// 获取验证码
			String phones = reg_phone.getText().toString();
			// More than 10 characters are required, so an 11-digit number is the shortest
			// accepted. A shorter entry gets a toast and no request.
			if (phones != null && phones.length() > 10) {
				validateMobileCode(this, phones, 3);
			} else {
				Tools.myToast(this, R.drawable.icon_toast_ok, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.men_rl:
			// The rows use the same icon pairing as initView, so the shown choice always matches
			// the value the menu button will send.
			ismen = true;
			men_img.setImageResource(R.drawable.icon_change_pwd);
			women_img.setImageResource(R.drawable.icon_list_c1);
			break;
		case R.id.women_rl:
			ismen = false;
			men_img.setImageResource(R.drawable.icon_list_c1);
			women_img.setImageResource(R.drawable.icon_change_pwd);
			break;
		}
	}

	/**
	 * 修改用户信息
	 * 
	 */
	private void editUserInfo(Context context, String token, String mobile, String email, String username, String sex, String address,
			String realName, String identityCard, String userLogo) {
		// Each call builds a new userRouter for the request; the router's result is wrapped with
		// netHandler and queued, so the reply arrives in netHandler's success or error.
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter.editUserInfo(DefPublic.UserInfo.token, mobile, email, username, sex,
				address, realName, identityCard, userLogo), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param context
	 * @param mobile
	 *            手机
	 * @param type
	 *            3：修改绑定手机
	 */
	private void validateMobileCode(Context context, String mobile, int type) {
		userRouter userrouter = new userRouter(context);
		// The reply is matched by "/validateMobileCode" in netHandler, and only a success code
		// starts the resend countdown.
		NormalPostRequest postReq = new NormalPostRequest(userrouter.validateMobileCode(mobile, type), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * 手机修改
	 *
	 */
	private void modifyMobile(Context context, String mobile, String verCode, String oldPwd, String token) {
		userRouter userrouter = new userRouter(context);
		// The reply takes the same branch as a profile edit, so success also sends the refresh
		// broadcast and closes the screen.
		NormalPostRequest postReq = new NormalPostRequest(userrouter.modifyMobile(mobile, verCode, oldPwd, token), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * 修改密码
	 */
	private void modifyPwd(Context context, String oldPwd, String newPwd, String token) {
		userRouter userrouter = new userRouter(context);
		// The reply takes the "/modifyPwd" branch, which closes the screen on success without a
		// broadcast.
		NormalPostRequest postReq = new NormalPostRequest(userrouter.modifyPwd(oldPwd, newPwd, token), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * Remembers the value the name field started with. Only afterTextChanged does any work.
	 */
	class myTextWatcher implements TextWatcher {
		private String inVal = "";

		public myTextWatcher(String val) {
			inVal = val;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			String str = input.getText().toString();
			// While the text equals the starting value the menu shows ic_delete, otherwise
			// icon_qq. The whole text is compared after every edit, so typing the original name
			// back restores the first icon.
			if (str != null && str.equals(inVal)) {
				main_title.setMenuIcon(R.drawable.ic_delete);
			} else {
				main_title.setMenuIcon(R.drawable.icon_qq);
			}
		}
	}

}
