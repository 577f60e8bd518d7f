/*
 * Runs a balance top-up screen: the user picks a preset or typed amount and a payment channel, and
 * the app asks the server to create an order. For the zhifb and weix channels, the /dopay reply is
 * passed to mIppWeiXing.pay, whose callback then asks the server for the order status through
 * /payInfo. For aibei, the /h5pay reply opens a URL in the browser; the browser later relaunches
 * this activity with a data URI, and initView restores the selection before a /payInfo check.
 * State that must survive that round trip lives in DefPublic static fields (PayChoose, mPayType,
 * mMoney, mPayid, UserInfo). All server replies go to one NetHandler, which routes them by URL
 * substring.
 */
package com.valsafen.db.main.my;

import Model.duobao.getUserInfo;
import Model.my.dopay;
import Model.my.payInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;
import net.fendarel.winRouter;

import pay.IppWeiXing;

import tool.GsonUtils;
import tool.Tools;

import widget.MyPayPlant;
import widget.TitleMenu.MyMenu;
import widget.dialog.MboxAddressDialog;
import widget.dialog.MboxDialog;

/**
 * Implements IppWeiXing.IippCallback so the payment wrapper built in onCreate reports results back
 * through callback and ErrCallback.
 */
public class MyMoneyActivity extends BaseActivity implements View.OnClickListener,
		IppWeiXing.IippCallback {
	private MboxAddressDialog.Builder builder;
	MyMenu main_title;
	private MyApplication mApplication;
	public RequestQueue mQueue = null;
	private ImageLoader mImageLoader;
	private Button m30 = null;
	private Button m50 = null;
	private Button m100 = null;
	private Button m200 = null;
	private Button m500 = null;
	private EditText mother = null;
	/**
	 * Holds the view id of the selected amount control, not an amount; -1 means nothing is
	 * selected, and getMoneyChoose turns the id into a number.
	 */
	private int MoneyChoose = -1;
	private MyPayPlant zhifb = null;
	private MyPayPlant aibei = null;
	private MyPayPlant weix = null;
	private Button pay = null;
	private String mCurrentProviceName = "";
	private String mCurrentCityName = "";
	private boolean isUpdata = false;
	private int lastItem = 0;
	private int classifyId;
	private int type;
	/**
	 * These codes are the third argument to mIppWeiXing.pay and are chosen in the /dopay branch of
	 * netHandler.
	 */
	private int payTypeWeixin = 403;// 微信
	private int payTypeZhifubao = 401;// 支付宝
	/**
	 * Holds the last /dopay reply; callback checks it to decide whether to query the order status.
	 */
	private dopay mDopay = null;
	private payInfo mH5data = null;
	private static final String APPID = "000000000000";
	private static final String APPKEY = "0000000000000000";
	private IppWeiXing mIppWeiXing = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes this activity as both context and result callback; it is built before initView,
		// so it exists before any pay click.
		mIppWeiXing = new IppWeiXing(this, this);
		setContentView(R.layout.my_money_act);
		initView();
	}

	/**
	 * Takes the shared request queue from the application; every request method below adds to
	 * mQueue, so it must be set before the first click.
	 */
	private void initView() {
		mApplication = (MyApplication) getApplication();
		mImageLoader = mApplication.mImageLoader;
		mQueue = mApplication.mQueue;

		main_title = (MyMenu) findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m30 = (Button) findViewById(R.id.m30);
		m50 = (Button) findViewById(R.id.m50);
		m100 = (Button) findViewById(R.id.m100);
		m200 = (Button) findViewById(R.id.m200);
		m500 = (Button) findViewById(R.id.m500);
		mother = (EditText) findViewById(R.id.mother);
		m30.setOnClickListener(this);
		m50.setOnClickListener(this);
		m100.setOnClickListener(this);
		m200.setOnClickListener(this);
		m500.setOnClickListener(this);
		mother.setOnClickListener(this);

		zhifb = (MyPayPlant) findViewById(R.id.zhifb);
		aibei = (MyPayPlant) findViewById(R.id.aibei);
		weix = (MyPayPlant) findViewById(R.id.weix);
		zhifb.setOnClickListener(this);
		aibei.setOnClickListener(this);
		weix.setOnClickListener(this);

		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		// The default selection of weix and m30 overwrites any PayChoose left in the static field
		// from an earlier visit; the URI branch below may replace it again.
		DefPublic.PayChoose = R.id.weix;
		MoneyChoose = R.id.m30;
		setMoney(R.id.m30);
		setPayPlant(R.id.weix);
		// The Done key only hides the keyboard; the typed amount is read when pay is pressed.
		mother.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mother.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		// Returning from the H5 payment page: restore the selection and ask whether payment finished
		Uri uri = getIntent().getData();
		// A non-null intent URI containing "com.valsafen" means the browser returned here after the
		// H5 flow. The H5 channel (aibei) is forced back on, and the amount button is restored
		// from DefPublic.mPayType, which outlives this activity.
		if (uri != null) {
			String scheme = uri.toString();
			if (scheme != null && scheme.contains("com.valsafen")) {
				DefPublic.PayChoose = R.id.aibei;
				MoneyChoose = DefPublic.mPayType;
				setMoney(DefPublic.mPayType);
				setPayPlant(R.id.aibei);
				// A relaunched activity has an empty field, so the typed amount is written back
				// from DefPublic.mMoney, which was saved before leaving for the browser.
				if (DefPublic.mPayType == R.id.mother) {
					((EditText) findViewById(R.id.mother)).setText(DefPublic.mMoney + "");
				}
				MboxDialog.Builder dialog = new MboxDialog.Builder(
						MyMoneyActivity.this);
				dialog.setTitle("提示");
				dialog.setMessage("是否已完成支付");
				dialog.setLeftBtn("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setRightBtn("完成支付",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Without a token the status query cannot be sent, so confirming
								// does nothing.
								if (DefPublic.UserInfo == null
										|| DefPublic.UserInfo.token == null) {
									return;
								}
								// DefPublic.mPayid was set from the /h5pay reply before the
								// browser opened.
								payInfo(MyMoneyActivity.this,
										DefPublic.UserInfo.token,
										DefPublic.mPayid);
							}
						});
				MboxDialog mdialog = dialog.create();
				mdialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m30:
		case R.id.m50:
		case R.id.m100:
		case R.id.m200:
		case R.id.m500:
		case R.id.mother:
			// The id is also kept in DefPublic.mPayType so the selection can be restored when the
			// browser returns to a new instance.
			MoneyChoose = v.getId();
			DefPublic.mPayType = v.getId();
			setMoney(v.getId());
			if (MoneyChoose > 0 && DefPublic.PayChoose > 0) {
				pay.setBackgroundResource(R.drawable.bg_btn_redline_redface);
			} else {
				pay.setBackgroundResource(R.drawable.bg_btn_redline_redface);
			}
			break;
		case R.id.zhifb:
		case R.id.weix:
		case R.id.aibei:
			DefPublic.PayChoose = v.getId();
			setPayPlant(v.getId());
			if (MoneyChoose > 0 && DefPublic.PayChoose > 0) {
				pay.setBackgroundResource(R.drawable.bg_btn_redline_redface);
			} else {
				pay.setBackgroundResource(R.drawable.bg_btn_redline_redface);
			}
			break;
		case R.id.pay:
			// getMoneyChoose() > 0 rejects typed input that is empty, not a number, zero or
			// negative; for example "-5" gives -5 and shows the toast.
			if (MoneyChoose > 0 && DefPublic.PayChoose > 0 && getMoneyChoose() > 0) {
				if (DefPublic.PayChoose == R.id.zhifb) {
					int money = getMoneyChoose();
					// Both direct channels send clientType 1 and payType 1; only the last argument
					// differs, 0 for zhifb and 1 for weix.
					dopay(MyMoneyActivity.this, DefPublic.UserInfo.token, money,
							1, 1, 0);
				} else if (DefPublic.PayChoose == R.id.weix) {
					int money = getMoneyChoose();
					dopay(MyMoneyActivity.this, DefPublic.UserInfo.token, money,
							1, 1, 1);
				} else if (DefPublic.PayChoose == R.id.aibei) {
					int money = getMoneyChoose();
					// Saved to static fields because the browser round trip can come back to a
					// fresh activity that has lost its instance fields.
					DefPublic.mPayType = MoneyChoose;
					DefPublic.mMoney = money;
					// The H5 route sends clientType 3, and its reply opens a browser instead of
					// calling mIppWeiXing.
					h5pay(MyMoneyActivity.this, DefPublic.UserInfo.token, money,
							3, 1, 0);
				}
			} else {
				Tools.myToast(MyMoneyActivity.this, R.drawable.icon_toast_close,
						this.getResources().getString(R.string.pay_toast_moneypay), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all six amount controls to the grey style, then highlights id; id must belong to a
	 * view in this layout.
	 */
	private void setMoney(int id) {
		findViewById(R.id.m30).setBackgroundResource(
				R.drawable.bg_btn_garyline_whiteface);
		findViewById(R.id.m50).setBackgroundResource(
				R.drawable.bg_btn_garyline_whiteface);
		findViewById(R.id.m100).setBackgroundResource(
				R.drawable.bg_btn_garyline_whiteface);
		findViewById(R.id.m200).setBackgroundResource(
				R.drawable.bg_btn_garyline_whiteface);
		findViewById(R.id.m500).setBackgroundResource(
				R.drawable.bg_btn_garyline_whiteface);
		findViewById(R.id.mother).setBackgroundResource(
				R.drawable.bg_btn_garyline_whiteface);
		findViewById(id).setBackgroundResource(R.drawable.bg_btn_redline_whiteface);
	}

	/**
	 * Clears the check icon on all three channels and then marks the one chosen.
	 */
	private void setPayPlant(int id) {
		((MyPayPlant) findViewById(R.id.zhifb))
				.setChooseBg(R.drawable.icon_list_c1);
		((MyPayPlant) findViewById(R.id.weix))
				.setChooseBg(R.drawable.icon_list_c1);
		((MyPayPlant) findViewById(R.id.aibei))
				.setChooseBg(R.drawable.icon_list_c1);
		((MyPayPlant) findViewById(id)).setChooseBg(R.drawable.icon_balance_ok);
	}

	/**
	 * Maps the selected control to an integer amount, for example m200 gives 200. It returns 0 if
	 * nothing matches or the typed amount is empty or not a number.
	 */
	private int getMoneyChoose() {
		int i = 0;
		if (MoneyChoose == R.id.m30) {
			i = 30;
		} else if (MoneyChoose == R.id.m50) {
			i = 50;
		} else if (MoneyChoose == R.id.m100) {
			i = 100;
		} else if (MoneyChoose == R.id.m200) {
			i = 200;
		} else if (MoneyChoose == R.id.m500) {
			i = 500;
		} else if (MoneyChoose == R.id.mother) {
			String val = mother.getText().toString();
			try {
				// Values outside the int range, such as "99999999999", also throw
				// NumberFormatException and give 0.
				i = Integer.valueOf(val);
			} catch (NumberFormatException e) {
				i = 0;
			}
		}
		return i;
	}

	/**
	 * The same handler serves dopay, h5pay, payInfo and getUserInfo; each reply is routed by a
	 * substring of its request URL after the progress dialog closes.
	 */
	private NetHandler netHandler = new NetHandler() {

		@Override
		public void success(RequestBean bean, String response) {
			closeProgressDialog();
			if (bean.getUrl().contains("/dopay")) {
				mDopay = (dopay) GsonUtils.gsonElement2Bean(response, "data",
						dopay.class);
				if (mDopay != null) {
					// Starts at 403 and becomes 401 for zhifb; for example, PayChoose ==
					// R.id.zhifb gives payType 401.
					int payType = 403;// 微信
					if (DefPublic.PayChoose == R.id.zhifb) {
						payType = payTypeZhifubao;
					} else if (DefPublic.PayChoose == R.id.weix) {
						payType = payTypeWeixin;
					}
					// The result of this payment arrives later in callback or ErrCallback.
					mIppWeiXing.pay(mDopay.transid, mDopay.appid, payType);
					// The order id is kept in the static field so the retry dialog can query it
					// again.
					DefPublic.mPayid = mDopay.cporderid;
				} else {
					Tools.myToast(MyMoneyActivity.this,
							R.drawable.icon_toast_close, " ", Toast.LENGTH_SHORT);
				}
			} else if (bean.getUrl().contains("/payInfo")) {
				// Status 1 means credited, 2 offers a retry dialog, and any other value shows a
				// toast.
				payInfo data = (payInfo) GsonUtils.gsonElement2Bean(response,
						"data", payInfo.class);
				if (data != null) {
					if (data.status == 1) {
						// Adds the price to the cached balance so it updates at once; the
						// broadcast uses action BROADCAST_LOGINOUT with
						// where=BROADCAST_BALANCE_FINISH to tell other screens.
						DefPublic.UserInfo.drawMoney = DefPublic.UserInfo.drawMoney
								+ data.price;
						Intent intents = new Intent();
						intents.setAction(DefPublic.BROADCAST_LOGINOUT);
						intents.putExtra("where",
								DefPublic.BROADCAST_BALANCE_FINISH);
						sendBroadcast(intents);

						Tools.myToast(MyMoneyActivity.this,
								R.drawable.icon_toast_ok, "充值成功", Toast.LENGTH_SHORT);
						// After an H5 payment, MainActivity is opened again through
						// Tools.refreshTo before this screen closes.
						if (DefPublic.PayChoose == R.id.aibei) {
							Bundle bundle = new Bundle();
							Tools.refreshTo(MyMoneyActivity.this,
									MainActivity.class, bundle);
						}
						finish();
					} else if (data.status == 2) {
						MboxDialog.Builder dialog = new MboxDialog.Builder(
								MyMoneyActivity.this);
						dialog.setTitle("提示");
						dialog.setMessage("查询订单失败");
						dialog.setLeftBtn("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						dialog.setRightBtn("重试",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// The retry also requires an order id, because
										// DefPublic.mPayid is filled only by a /dopay or /h5pay
										// reply.
										if (DefPublic.UserInfo == null
												|| DefPublic.UserInfo.token == null
												|| DefPublic.mPayid == null) {
											return;
										}
										payInfo(MyMoneyActivity.this,
												DefPublic.UserInfo.token,
												DefPublic.mPayid);
									}
								});
						MboxDialog mdialog = dialog.create();
						mdialog.show();
					} else {
						Tools.myToast(MyMoneyActivity.this,
								R.drawable.icon_toast_close, "充值登记!", Toast.LENGTH_SHORT);
					}
				}
			} else if (bean.getUrl().contains("/getUserInfo")) {
				getUserInfo data = GsonUtils.gsonElement2Bean(
						response, "data", getUserInfo.class);
				if (data != null) {
					// Stores the full reply and copies six balance and record fields into the
					// cached UserInfo.
					DefPublic.UserDeit = data;

					DefPublic.UserInfo.donotDrawMoney = DefPublic.UserDeit.donotDrawMoney;
					DefPublic.UserInfo.drawMoney = DefPublic.UserDeit.drawMoney;
					DefPublic.UserInfo.buyRecord = DefPublic.UserDeit.buyRecord;
					DefPublic.UserInfo.scoring = DefPublic.UserDeit.scoring;
					DefPublic.UserInfo.winRecord = DefPublic.UserDeit.winRecord;
					DefPublic.UserInfo.freeze = DefPublic.UserDeit.freeze;
				}
			} else if (bean.getUrl().contains("/h5pay")) {
				mH5data = (payInfo) GsonUtils.gsonElement2Bean(response,
						"data", payInfo.class);
				if (mH5data != null) {
					// Keeps the order id for the status check that follows the user's confirmation
					// when the browser returns.
					DefPublic.mPayid = mH5data.payId;
					Uri uri = Uri.parse(mH5data.url);
					// ACTION_VIEW hands the payment URL to the browser; returning relaunches this
					// activity with the data URI handled in initView.
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		}

		@Override
		public void error(RequestBean bean, String error) {
			// Any failed request closes the dialog and shows the error text as given.
			closeProgressDialog();
			Tools.myToast(MyMoneyActivity.this, R.drawable.icon_toast_close,
					error, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * The int amount widens to float here; the built request is queued, and its reply goes to
	 * netHandler.
	 */
	private void dopay(Context context, String token, float price,
			int clientType, int payType, int type) {
		winRouter winrouter = new winRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				winrouter.dopay(token, price, clientType, payType, type),
				netHandler);
		mQueue.add(postReq.getReq());
	}

	private void h5pay(Context context, String token, float price,
			int clientType, int payType, int type) {
		winRouter winrouter = new winRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				winrouter.h5pay(token, price, clientType, payType, type),
				netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * Asks for the status of order payId; the reply is handled by the /payInfo branch of
	 * netHandler.
	 */
	private void payInfo(Context context, String token, String payId) {
		winRouter winrouter = new winRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				winrouter.payInfo(token, payId), netHandler);
		mQueue.add(postReq.getReq());
	}

	private void getUserInfo(Context context, String token) {
		// Requests fresh account data; the reply is merged in the /getUserInfo branch of
		// netHandler.
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.getUserInfo(token), netHandler);
		mQueue.add(postReq.getReq());
	}

	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	int time = 60;

	@Override
	public void callback(int resultCode, String signvalue, String resultInfo,
			boolean isPaySuccess) {
		// resultCode and isPaySuccess are not checked; when a /dopay order exists, the server
		// status for its cporderid decides the outcome.
		if (mDopay != null) {
			if (DefPublic.UserInfo == null
					|| DefPublic.UserInfo.token == null) {
				return;
			}
			payInfo(MyMoneyActivity.this, DefPublic.UserInfo.token,
					mDopay.cporderid);
		} else {
			// With no order on record, only the wrapper's result text is shown.
			Tools.myToast(MyMoneyActivity.this, R.drawable.icon_toast_ok, resultInfo, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void ErrCallback(int resultCode, String signvalue, String resultInfo) {
		// A payment wrapper error is shown as a toast; no status query follows.
		Tools.myToast(MyMoneyActivity.this, R.drawable.icon_toast_close, resultInfo, Toast.LENGTH_SHORT);
	}
}
