/*
 * Shows the user's points as a circle chart, with the last sign-in and last purchase dates. The
 * score and total come from DefPublic.UserInfo, and the dates come from the launching intent's
 * extras, each line being set only when its extra is present.
 */
package com.valsafen.db.main.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import widget.CircleChart01View;
import widget.CircularImage.CircularImage;
import widget.MyEdit;
import widget.TitleMenu.MyMenu;

public class MyPointHtml5Activity extends BaseActivity implements
		View.OnClickListener {
	private CircularImage userLogo;
	private TextView username;
	private TextView bt_reg;
	private TextView bt_pwd;
	private MyEdit loginName;
	private MyEdit password;
	private Button bt_login;
	private ImageLoader mImageLoader;
	private String phone = "";
	private String pwd = "";
	// declare volley's requestQueue;
	public RequestQueue mQueue = null;
	
	private WebView web_context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();

		this.setContentView(R.layout.product_deit_html5_act);

		this.initView();

	}

	private CircleChart01View point_view;
	
	private void initView() {
		MyApplication application = (MyApplication) this.getApplication();
        mImageLoader = application.mImageLoader;
		mQueue = application.mQueue;
		MyMenu main_title = (MyMenu) this.findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPointHtml5Activity.this.finish();
			}
		});

		int point = DefPublic.UserInfo.scoring;
		int totalScore = DefPublic.UserInfo.totalScore;
		
		TextView selltime = (TextView)this.findViewById(R.id.selltime);
		TextView checkdata = (TextView)this.findViewById(R.id.checkdata);
		Bundle bundle = this.getIntent().getExtras();
		// getExtras() is dereferenced, so the activity must be started with a bundle.
		String lastSignTime = bundle.getString("lastSignTime");
		String lastConsumeTime = bundle.getString("lastConsumeTime");
		if(lastConsumeTime!=null){
			selltime.setText("最近一次消费:"+lastConsumeTime);
		}
		if(lastSignTime!=null){
			checkdata.setText("最近签到日期:"+lastSignTime);
		}
		
		// The chart value is the unearned share in percent, using float division and truncation:
		// 30 points of 120 gives (1 - 0.25) * 100 = 75. When point equals totalScore the computed
		// 0 is replaced by 30.
		int val = (int)((1-(float)point/totalScore)*100);
		if(point ==totalScore){
			val = 30;
		}
		point_view = (CircleChart01View)this.findViewById(R.id.point_view);
		// The percentage and raw point count are set first, then chartRender and invalidate redraw
		// the view with them.
		point_view.setPercentage(val,point);
		point_view.chartRender();
		point_view.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}


	// for handler
	private Handler regHandler = new Handler() {
		// 2.定义处理消息的方法：
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

		}
	};

	int time = 60;

}
