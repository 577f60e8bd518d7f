/*
 * Places the purchase for the items passed as "datalist" and shows its outcome. initView turns
 * each balance_item into a JSON object, sums priceSum into totalPrice, and sends both values with
 * the user token in a /userBuy request. netHandler then shows either a success panel or an error
 * panel. On success, the chosen entries are removed from the application's mBillList and the list
 * is cached again. The two buttons send BROADCAST_ACTIVITY_GOTO broadcasts and then leave for
 * MainActivity or MyRecordActivity.
 */
package com.valsafen.db.main.lists;

import Model.HeadModel;
import Model.duobao.goodsList;
import Model.list.balance_item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.my.MyRecordActivity;

import java.util.ArrayList;
import java.util.Iterator;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.GsonUtils;
import tool.Tools;

import widget.TitleMenu.MyMenu;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

/**
 * The list-listener methods are empty, so button clicks and the /userBuy reply are the screen's
 * only inputs.
 */
public class balanceResultAct extends BaseActivity implements View.OnClickListener,
		PullToRefreshSwipeMenuListView.IXListViewListener {

	MyMenu main_title;

	private RelativeLayout rl_panel;
	private ImageView status;
	private TextView text0, text1, text2;
	private LinearLayout ly_bt;
	private Button gohome, gorecord;

 

	private ImageLoader mImageLoader;

	public RequestQueue mQueue = null;

	private ArrayList<balance_item> mDataList = null;

	private int mCountMoney = 0;
	private MyApplication mApplication;
	/**
	 * Built once in initView and reused unchanged by userBuy; it stays null when the list is null
	 * or empty.
	 */
	private JSONArray buyList = null;
	/**
	 * Sum of priceSum over the items; for example, two items with priceSum 10 and 25 give 35.0.
	 */
	private double totalPrice = 0;
	/** True when the screen is created again (e.g. rotated): the purchase was already sent. */
	private boolean isRecreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		setContentView(R.layout.list_balance_result_act);
		// A non-null saved state means Android rebuilt this screen, so initView skips sending the
		// purchase again.
		isRecreated = savedInstanceState != null;

		initView();
	}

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

		// 获得Intent传递来的Bundle
		mDataList = (ArrayList<balance_item>) getIntent().getExtras().getSerializable("datalist");
		// A JSONException ends the loop, leaving buyList and totalPrice with only the items added
		// before the failure.
		if (mDataList != null && mDataList.size() > 0) {
			 buyList = new JSONArray();
			try {
				for (int i = 0; i < mDataList.size(); i++) {
					JSONObject jso = new JSONObject();
					balance_item bitem = mDataList.get(i);
					jso.put("goodsId", bitem.goodsId);
					jso.put("issue", bitem.issue);
					jso.put("buySum", bitem.buySum);
					jso.put("priceSum", bitem.priceSum);
					totalPrice += bitem.priceSum;
					buyList.put(jso);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		rl_panel = (RelativeLayout) findViewById(R.id.rl_panel);
		status = (ImageView) findViewById(R.id.status);
		text0 = (TextView) findViewById(R.id.text0);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		ly_bt = (LinearLayout) findViewById(R.id.ly_bt);
		gohome = (Button) findViewById(R.id.gohome);
		gorecord = (Button) findViewById(R.id.gorecord);

		gohome.setOnClickListener(this);
		gorecord.setOnClickListener(this);
		// Sent immediately on the first open, which is why balanceAct only opens this screen once
		// payment or balance coverage is settled. UserInfo must be non-null.
		if (!isRecreated) {
			userBuy(this, DefPublic.UserInfo.token);
		}
	}

	private void userBuy(Context context, String token) {

		// Opens the progress dialog that both netHandler callbacks close.
		openProgressDialog();
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.userBuy(totalPrice, buyList, token), netHandler);
		mQueue.add(postReq.getReq());
	}

	private NetHandler netHandler = new NetHandler() {

		@Override
		public void success(RequestBean bean, String response) {
			closeProgressDialog();

			// Only /userBuy replies are handled, and the outcome is read from the "head" object
			// rather than "data".
			if (bean.getUrl().contains("/userBuy")) {
				HeadModel data = GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				rl_panel.setVisibility(View.VISIBLE);
				if (data != null) {
					// Code 1 is the only success; any other code, an unparsable head or a network
					// error shows the same error panel.
					if (data.getCode() == 1) {
						status.setImageResource(R.drawable.icon_list_balance_ok);
						text1.setText("恭喜您，参与成功！");
						text2.setText("请等待系统为您揭晓！");
						// Removal goes through the iterator so that the list can shrink while it
						// is walked; only entries with isChoose set are removed, and the rest stay
						// in mBillList.
						Iterator<goodsList> iter = mApplication.mBillList.iterator();
						while (iter.hasNext()) {
							goodsList item = iter.next();
							if (item.isChoose) {
								iter.remove();
							}
						}
						// Runs after the removal loop, so it sees the trimmed mBillList.
						mApplication.cacheBillListCache();
					} else {
						status.setImageResource(R.drawable.icon_list_balance_err);
						text0.setVisibility(View.VISIBLE);
						text0.setText("结算异常");
						text1.setText("请稍后留意夺宝记录，如有疑问，请联系客服！");
						text2.setText(getResources().getText(R.string.list_balance_result_qq));
					}
				} else {
					status.setImageResource(R.drawable.icon_list_balance_err);
					text0.setVisibility(View.VISIBLE);
					text0.setText("结算异常");
					text1.setText("请稍后留意夺宝记录，如有疑问，请联系客服！");
					text2.setText(getResources().getText(R.string.list_balance_result_qq));
				}

			}
		}

		@Override
		public void error(RequestBean bean, String error) {
			closeProgressDialog();
			rl_panel.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.icon_list_balance_err);
			text0.setVisibility(View.VISIBLE);
			text0.setText("结算异常");
			text1.setText("请稍后留意夺宝记录，如有疑问，请联系客服！");
			text2.setText(getResources().getText(R.string.list_balance_result_qq));
		}
	};

	private Handler regHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	int time = 60;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons send the same two BROADCAST_ACTIVITY_GOTO broadcasts, with goto set to
		// flashDataDuoBaoFragment and then list_num_listFragment, before leaving.
		case R.id.gohome:
			Intent intent = new Intent();
			// 在这里把Action设置给了Intent，所以在广播接收器那边不用设置Action了
			// 这样设置后，发广播的时候就只有跟register方法中相同ACTION的广播接收器能接收到了。
			intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
			intent.putExtra("goto", "flashDataDuoBaoFragment");
			sendBroadcast(intent);

			Intent intent2 = new Intent();
			// 在这里把Action设置给了Intent，所以在广播接收器那边不用设置Action了
			// 这样设置后，发广播的时候就只有跟register方法中相同ACTION的广播接收器能接收到了。
			intent2.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
			intent2.putExtra("goto", "list_num_listFragment");
			sendBroadcast(intent2);

			Bundle bundle = new Bundle();
			// The home button opens MainActivity first and then closes this screen.
			Tools.refreshTo(this, MainActivity.class, bundle);
			closeActivity();

			break;
		case R.id.gorecord:

			Intent intent3 = new Intent();
			// 在这里把Action设置给了Intent，所以在广播接收器那边不用设置Action了
			// 这样设置后，发广播的时候就只有跟register方法中相同ACTION的广播接收器能接收到了。
			intent3.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
			intent3.putExtra("goto", "flashDataDuoBaoFragment");
			sendBroadcast(intent3);

			Intent intent4 = new Intent();
			// 在这里把Action设置给了Intent，所以在广播接收器那边不用设置Action了
			// 这样设置后，发广播的时候就只有跟register方法中相同ACTION的广播接收器能接收到了。
			intent4.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
			intent4.putExtra("goto", "list_num_listFragment");
			sendBroadcast(intent4);
			// The record button closes this screen before it starts MyRecordActivity through the
			// clicked view's context.
			closeActivity();

			Bundle bundle2 = new Bundle();
			Tools.refreshTo((Activity) v.getContext(), MyRecordActivity.class, bundle2);

			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Converts dp to pixels with the screen density and truncates the result, so 3dp at density
	 * 2.0 gives 6px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}
}
