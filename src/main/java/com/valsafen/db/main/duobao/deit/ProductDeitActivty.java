package com.valsafen.db.main.duobao.deit;

import Model.duobao.getGoods;
import Model.duobao.goodsList;
import Model.duobao.joinRecord;
import Model.duobao.joinRecordData;
import Model.duobao.winValue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;
import com.valsafen.db.main.lists.listSingleListAct;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.CircularImage.CircularImage;
import widget.ListView.MyProductDeitListView;
import widget.MyTextParser;
import widget.TitleMenu.MyMenu;

// 商品详情: one issue of a goods with its join records; adds it to the bill list, collects it, and
// shows how the lucky code of a revealed issue was calculated.
public class ProductDeitActivty extends BaseActivity implements View.OnClickListener {
	public RequestQueue mQueue = null;
	private ImageLoader mImageLoader;
	private MyApplication mApplication = null;
	/**
	 * From the intent; 0 when missing, and requests are still sent with 0.
	 */
	private int goodsId;
	private int issue;
	private getGoods mGoods;

	private MyMenu main_title;
	private ImageView pic;
	private TextView title, content, goods_info, goods_status, win_user, calculate_info, join_more;
	private LinearLayout win_ly, calculate_ly;
	private CircularImage winUserPic;
	private Button bt_add, bt_collect, bt_calculate;
	private MyProductDeitListView lv_joinRecords, lv_calculate;

	private ArrayList<joinRecord> m_joins = new ArrayList<joinRecord>();
	private JoinRecordAdapter joinAdapter;
	private CalculateAdapter calculateAdapter;
	/**
	 * Next page to request. It moves up only when a joinRecords reply with data arrives.
	 */
	private int curpagen = 1;// 当前页数
	/**
	 * Page count from the latest reply; "more" is offered while curpagen <= pagenumber.
	 */
	private int pagenumber = 1;// 总页数
	private int pagesize = DefPublic.PAGE_SIZE;

	private int txt_sp_12, txt_sp_14, db_color_c, db_color_a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		setContentView(R.layout.product_deit_act);
		goodsId = getIntent().getIntExtra("goodsId", 0);
		issue = getIntent().getIntExtra("issue", 0);
		initView();
		// One dialog covers both requests below, and the first reply of either kind closes it.
		openProgressDialog();
		getGoods(this, goodsId, issue);
		joinRecords(this, goodsId, issue, curpagen, pagesize);
	}

	private void initView() {
		mApplication = (MyApplication) getApplication();
		// These are the application's shared image loader and request queue.
		mImageLoader = mApplication.mImageLoader;
		mQueue = mApplication.mQueue;
		txt_sp_12 = getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
		txt_sp_14 = getResources().getDimensionPixelSize(R.dimen.txt_sp_14);
		db_color_c = getResources().getColor(R.color.db_color_c);
		db_color_a = getResources().getColor(R.color.db_color_a);

		main_title = (MyMenu) findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 清单
		main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.refreshTo(ProductDeitActivty.this, listSingleListAct.class, new Bundle());
			}
		});

		pic = (ImageView) findViewById(R.id.pic);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		goods_info = (TextView) findViewById(R.id.goods_info);
		goods_status = (TextView) findViewById(R.id.goods_status);
		win_ly = (LinearLayout) findViewById(R.id.win_ly);
		winUserPic = (CircularImage) findViewById(R.id.winUserPic);
		win_user = (TextView) findViewById(R.id.win_user);
		calculate_ly = (LinearLayout) findViewById(R.id.calculate_ly);
		calculate_info = (TextView) findViewById(R.id.calculate_info);
		join_more = (TextView) findViewById(R.id.join_more);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_collect = (Button) findViewById(R.id.bt_collect);
		bt_calculate = (Button) findViewById(R.id.bt_calculate);
		win_ly.setOnClickListener(this);
		join_more.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		bt_collect.setOnClickListener(this);
		bt_calculate.setOnClickListener(this);

		// 计算结果
		lv_calculate = (MyProductDeitListView) findViewById(R.id.lv_calculate);
		calculateAdapter = new CalculateAdapter(this, mImageLoader, mApplication);
		lv_calculate.setAdapter(calculateAdapter);

		// 参与记录, a tap opens the joiner's page
		lv_joinRecords = (MyProductDeitListView) findViewById(R.id.lv_joinRecords);
		lv_joinRecords.setEmptyView(findViewById(R.id.join_nodata));
		joinAdapter = new JoinRecordAdapter();
		lv_joinRecords.setAdapter(joinAdapter);
		lv_joinRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				joinRecord item = (joinRecord) parent.getAdapter().getItem(position);
				if (item != null) {
					openUserInfo(item.userName, item.userNo, item.userId, item.userPic);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The bill list may have changed on the list screen.
		if (mApplication.mBillList != null) {
			main_title.setMenuNum(mApplication.mBillList.size());
		}
	}

	private void openUserInfo(String userName, String userNo, String userId, String userPic) {
		Intent intent = new Intent(this, AtOtherInfoActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("userNo", userNo);
		intent.putExtra("userId", userId);
		intent.putExtra("userPic", userPic);
		startActivity(intent);
	}

	private String token() {
		// Null when nobody is signed in; getGoods is then sent without a token.
		return DefPublic.UserInfo != null ? DefPublic.UserInfo.token : null;
	}

	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean bean, String response) {
			// Every reply closes the dialog, including a reply that matches no branch below.
			closeProgressDialog();
			if (bean.getUrl().contains("/getGoods")) {
				getGoods data = GsonUtils.gsonElement2Bean(response, "data", getGoods.class);
				if (data != null) {
					mGoods = data;
					showGoods();
				}
			} else if (bean.getUrl().contains("/joinRecords")) {
				joinRecordData data = GsonUtils.gsonElement2Bean(response, "data", joinRecordData.class);
				if (data != null) {
					// Page 1 replaces the rows, later pages are appended.
					if (curpagen == 1) {
						m_joins.clear();
					}
					// Advanced even when the list is missing, so a page with no rows is not asked
					// for again.
					curpagen++;
					if (data.joinRecordList != null) {
						m_joins.addAll(data.joinRecordList);
					}
					// The latest reply's page count replaces the earlier one.
					pagenumber = data.pageCount;
					joinAdapter.notifyDataSetChanged();
				}
				// Uses the last known count even when the reply did not parse. After page 2 of 3,
				// curpagen is 3 and "more" shows; after page 3, it is 4 and hides.
				join_more.setVisibility(curpagen <= pagenumber ? View.VISIBLE : View.GONE);
			} else if (bean.getUrl().contains("/storeGoods")) {
				// The collected flag is set locally without refetching. Before getGoods has
				// answered, there is nothing to mark, and the button stays enabled.
				if (mGoods != null) {
					mGoods.isCollection = 1;
				}
				showCollection();
				Tools.myToast(ProductDeitActivty.this, R.drawable.icon_toast_ok, "收藏成功！", Toast.LENGTH_SHORT);
			} else if (bean.getUrl().contains("/winValue")) {
				winValue data = GsonUtils.gsonElement2Bean(response, "data", winValue.class);
				if (data != null) {
					showCalculate(data);
				}
			}
		}

		@Override
		public void error(RequestBean bean, String error) {
			// Closes the shared dialog, so a second request still pending runs on without it.
			closeProgressDialog();
			Tools.myToast(ProductDeitActivty.this, R.drawable.icon_toast_close, error, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Needs mGoods; it is called only after a getGoods reply with data.
	 */
	private void showGoods() {
		if (mGoods.pic != null) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(pic, 0, R.drawable.icon_goods_def);
			mImageLoader.get(mGoods.pic, listener);
		}
		title.setText("(第" + mGoods.issue + "期) " + mGoods.title);
		content.setText(mGoods.content);

		MyTextParser textParser = new MyTextParser();
		textParser.append("总需人次: " + mGoods.schemeSumNum, txt_sp_12, db_color_c);
		textParser.append("    已参与: " + mGoods.buyedSum, txt_sp_12, db_color_c);
		textParser.append("    剩余: ", txt_sp_12, db_color_c);
		textParser.append("" + mGoods.leftCount, txt_sp_12, db_color_a);
		textParser.parse(goods_info);
		goods_status.setText(mGoods.statusDesc);

		// 已揭晓: the winner, and the calculation behind the lucky code
		if (mGoods.status == 4) {
			win_ly.setVisibility(View.VISIBLE);
			bt_calculate.setVisibility(View.VISIBLE);
			if (mGoods.winUserPic != null) {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(winUserPic, 0, R.drawable.icon_my_defhead);
				mImageLoader.get(mGoods.winUserPic, listener);
			}
			MyTextParser winParser = new MyTextParser();
			winParser.append("获得者: ", txt_sp_14, db_color_c);
			winParser.append(mGoods.winUserName + "\n", txt_sp_14, db_color_a);
			winParser.append("本期参与: " + mGoods.winUserJoins + "人次\n", txt_sp_12, db_color_c);
			winParser.append("幸运号码: ", txt_sp_12, db_color_c);
			winParser.append(mGoods.winUserCode + "\n", txt_sp_12, db_color_a);
			winParser.append("揭晓时间: " + mGoods.openTime, txt_sp_12, db_color_c);
			winParser.parse(win_user);
		} else {
			win_ly.setVisibility(View.GONE);
			bt_calculate.setVisibility(View.GONE);
		}
		// Only an issue still on sale can be added to the bill list.
		bt_add.setVisibility(mGoods.status == 1 ? View.VISIBLE : View.GONE);
		showCollection();
	}

	private void showCollection() {
		// Goods not loaded yet are shown as not collected.
		if (mGoods != null && mGoods.isCollection == 1) {
			bt_collect.setText("已收藏");
			bt_collect.setEnabled(false);
		} else {
			bt_collect.setText("收藏");
			bt_collect.setEnabled(true);
		}
	}

	/**
	 * Only shows the server's values; nothing is computed here.
	 */
	private void showCalculate(winValue data) {
		calculate_ly.setVisibility(View.VISIBLE);
		StringBuilder info = new StringBuilder();
		if (data.statusDesc != null) {
			info.append(data.statusDesc).append("\n");
		}
		// The record count is buyList's size, or 0 when buyList is absent.
		info.append("数值A = 截止揭晓时间前最后" + (data.buyList == null ? 0 : data.buyList.size())
				+ "条全站参与记录时间之和 = " + data.valueA + "\n");
		info.append("数值B = 第" + data.lotteryIssue + "期时时彩开奖号码 = " + data.valueB + "\n");
		// For example, A = 100 and B = 23 with 50 needed give 123 mod 50 = 23, and 23 + 10000001 =
		// 10000024. userWinCode is shown as sent.
		info.append("幸运号码 = (数值A + 数值B) 除以总需人次取余 + 10000001 = " + data.userWinCode);
		calculate_info.setText(info.toString());
		if (data.buyList != null) {
			// The adapter gets a copy. A reply without buyList keeps the rows already shown.
			calculateAdapter.setDataList(new ArrayList<>(data.buyList));
		}
	}

	/** The bill list entry for the shown issue, as the list screens keep it. */
	private goodsList toBillItem() {
		goodsList item = new goodsList();
		item.goodsId = mGoods.goodsId;
		item.issue = mGoods.issue;
		item.title = mGoods.title;
		item.content = mGoods.content;
		item.pic = mGoods.pic;
		item.picContent = mGoods.picContent;
		item.price = mGoods.price;
		item.schemeSumNum = mGoods.schemeSumNum;
		item.buyedSum = mGoods.buyedSum;
		item.leftCount = mGoods.leftCount;
		item.isCollection = mGoods.isCollection;
		item.isJoin = mGoods.isJoin;
		item.status = 1;
		item.isChoose = true;
		// The cast drops any fraction of price, so 1.5 gives 1.
		item.myCaluclateVal = (int) mGoods.price;
		return item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add:
			// Ignored until the goods are loaded and the bill list exists.
			if (mGoods == null || mApplication.mBillList == null) {
				break;
			}
			// Only goodsId is passed, so another issue of the same goods counts as already added.
			if (mApplication.haveBillListItem(mGoods.goodsId)) {
				Toast.makeText(this, "此商品已添加！", Toast.LENGTH_SHORT).show();
				break;
			}
			// New entries go to the front of the bill list.
			mApplication.mBillList.add(0, toBillItem());
			Toast.makeText(this, "加入清单成功！", Toast.LENGTH_SHORT).show();
			mApplication.cacheBillListCache();
			main_title.setMenuNum(mApplication.mBillList.size());
			Intent intents = new Intent();
			intents.setAction(DefPublic.BROADCAST_LISTS);
			// Limits the broadcast to receivers in this app's package.
			intents.setPackage(getPackageName());
			sendBroadcast(intents);
			break;
		case R.id.bt_collect:
			// Collecting needs a signed-in user. Otherwise the login screen opens and nothing is
			// sent.
			if (token() == null) {
				Tools.refreshTo(this, loginAct.class, new Bundle());
				break;
			}
			openProgressDialog();
			// Uses the ids from the intent, so it does not depend on getGoods having answered.
			storeGoods(this, goodsId, issue, token());
			break;
		case R.id.bt_calculate:
			openProgressDialog();
			winValue(this, goodsId, issue);
			break;
		case R.id.win_ly:
			if (mGoods != null) {
				openUserInfo(mGoods.winUserName, mGoods.winUserNo, mGoods.winUserId, mGoods.winUserPic);
			}
			break;
		case R.id.join_more:
			// Requests curpagen, which advances only when that page's reply arrives.
			joinRecords(this, goodsId, issue, curpagen, pagesize);
			break;
		default:
			break;
		}
	}

	private void getGoods(Context context, int goodsId, int issue) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.getGoods(goodsId, issue, token()), netHandler);
		mQueue.add(postReq.getReq());
	}

	private void joinRecords(Context context, int goodsId, int issue, int pageNum, int pageSize) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.joinRecords(goodsId, issue, "", pageNum, pageSize), netHandler);
		mQueue.add(postReq.getReq());
	}

	private void storeGoods(Context context, int goodsId, int issue, String token) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.storeGoods(goodsId, issue, token), netHandler);
		mQueue.add(postReq.getReq());
	}

	private void winValue(Context context, int goodsId, int issue) {
		mainRouter mainrouter = new mainRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.winValue(goodsId, issue), netHandler);
		mQueue.add(postReq.getReq());
	}

	// 参与记录列表
	private class JoinRecordAdapter extends BaseAdapter {

		public int getCount() {
			return m_joins.size();
		}

		public Object getItem(int position) {
			return position >= m_joins.size() ? null : m_joins.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * No view holder is used, so views are looked up on every bind. With no userPic, a
		 * recycled row keeps its earlier picture.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductDeitActivty.this).inflate(R.layout.product_join_item, null);
			}
			joinRecord data = m_joins.get(position);
			CircularImage userPic = (CircularImage) convertView.findViewById(R.id.userPic);
			if (data.userPic != null) {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(userPic, 0, R.drawable.icon_my_defhead);
				mImageLoader.get(data.userPic, listener);
			}
			((TextView) convertView.findViewById(R.id.userName)).setText(data.userName);
			// Address X and IP Y give "(X IP:Y)". X alone gives "(X)", since trim drops the space.
			// Neither gives blank.
			String addr = (data.userAddr != null ? data.userAddr + " " : "") + (data.userIp != null ? "IP:" + data.userIp : "");
			((TextView) convertView.findViewById(R.id.userAddr)).setText(addr.length() > 0 ? "(" + addr.trim() + ")" : "");
			MyTextParser textParser = new MyTextParser();
			textParser.append("参与了", txt_sp_12, db_color_c);
			textParser.append(data.userJoins + "", txt_sp_12, db_color_a);
			textParser.append("人次  " + data.joinDate + " " + data.joinTime, txt_sp_12, db_color_c);
			textParser.parse((TextView) convertView.findViewById(R.id.joinInfo));
			return convertView;
		}
	}
}
