/*
 * Shows the user's records in three swipeable pages, each tied to a tab header whose underline and
 * text colour mark the current page. On create it also posts a login with the stored user name and
 * encrypted password, and on success replaces DefPublic.UserInfo with the returned data. Tab
 * clicks move the ViewPager, and both tab clicks and swipes restyle the headers the same way.
 * backFirstFragment sends two navigation broadcasts and closes the activity.
 */
package com.valsafen.db.main.my;

import Model.HeadModel;
import Model.my.userLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.my.MyRecord.AllFragment;
import com.valsafen.db.main.my.MyRecord.OverFragment;
import com.valsafen.db.main.my.MyRecord.ProgressFragment;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;

import widget.TitleMenu.MyMenu;

public class MyRecordActivity  extends FragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Page i of the ViewPager is fragments[i]: 0 is ProgressFragment, 1 OverFragment, 2
	 * AllFragment, filled by initFragments.
	 */
	private Fragment[] fragments = new Fragment[3];
	private ViewPager viewPager;

	private TextView rec_jxz_line;
	private TextView rec_jxz_text;

	private TextView rec_yjx_line;
	private TextView rec_yjx_text;

	private TextView rec_qb_line;
	private TextView rec_qb_text;
	
    public ImageLoader mImageLoader;
    public TextView tv_bar;
    public ImageView img_bar;
	public LinearLayout doc_split;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_record_fragment);
		
        // The queue has to be set before the userLogin call below, which adds its request to it.
        mQueue = ((MyApplication) this.getApplication()).mQueue;
        
        mImageLoader = ((MyApplication) this.getApplication()).mImageLoader;
        
		MyMenu main_title = (MyMenu) this.findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRecordActivity.this.finish();
			}
		});
		
		// 调用此功能，是为进去登录成功后更新一些用户信息
		LDPreferences ldp =new LDPreferences(this);
    	String userName = ldp.getUserName();
		// The login is sent only when a user name is stored; an empty or missing name skips it.
		if(userName!=null&&userName.length()>0){
			String pwd =  ldp.getEncryptPswd();
			userLogin(this,userName,pwd);
		}

		// initFragments has to fill the array before the adapter is set, because getItem returns
		// the array entry as it is.
		initFragments();
		findViewById(R.id.rec_tab1).setOnClickListener(this);
		findViewById(R.id.rec_tab2).setOnClickListener(this);
		findViewById(R.id.rec_tab3).setOnClickListener(this);
		
		rec_jxz_line = (TextView) this.findViewById(R.id.rec_jxz_line); 
		rec_yjx_line = (TextView) this.findViewById(R.id.rec_yjx_line); 
		rec_qb_line = (TextView) this.findViewById(R.id.rec_qb_line); 
		
		rec_jxz_text = (TextView) this.findViewById(R.id.rec_jxz_text); 
		rec_yjx_text = (TextView) this.findViewById(R.id.rec_yjx_text); 
		rec_qb_text = (TextView) this.findViewById(R.id.rec_qb_text); 

		viewPager = (ViewPager) findViewById(R.id.info_view_pager);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}

		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Positions 0, 1 and 2 map to the three tab headers; the selected one gets a
				// visible line and db_color_d, the others an invisible line and db_color_c, the
				// same styling onClick applies for tab clicks.
				if(position == 0){
					rec_jxz_line.setVisibility(View.VISIBLE);
					rec_yjx_line.setVisibility(View.INVISIBLE);
					rec_qb_line.setVisibility(View.INVISIBLE);
					rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_d));
					rec_yjx_text.setTextColor(getResources().getColor(R.color.db_color_c));
					rec_qb_text.setTextColor(getResources().getColor(R.color.db_color_c));
				}else if(position == 1){
					rec_jxz_line.setVisibility(View.INVISIBLE);
					rec_yjx_line.setVisibility(View.VISIBLE);
					rec_qb_line.setVisibility(View.INVISIBLE);
					rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_c));
					rec_yjx_text.setTextColor(getResources().getColor(R.color.db_color_d));
					rec_qb_text.setTextColor(getResources().getColor(R.color.db_color_c));
				}else if(position == 2){
					rec_jxz_line.setVisibility(View.INVISIBLE);
					rec_yjx_line.setVisibility(View.INVISIBLE);
					rec_qb_line.setVisibility(View.VISIBLE);
					rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_c));
					rec_yjx_text.setTextColor(getResources().getColor(R.color.db_color_c));
					rec_qb_text.setTextColor(getResources().getColor(R.color.db_color_d));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
    /**
     * Sends two BROADCAST_ACTIVITY_GOTO intents, "MainActivityToDuoBaoFragment" first and
     * "DuoBaoFragment" second, then finishes this activity.
     */
    public void backFirstFragment()
    {
        // go to DuoBao Fragment
    	Intent intent = new Intent();
		intent.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
		intent.putExtra("goto", "MainActivityToDuoBaoFragment");
		this.sendBroadcast(intent);
		
		Intent intent2 = new Intent();
		intent2.setAction(DefPublic.BROADCAST_ACTIVITY_GOTO);
		intent2.putExtra("goto", "DuoBaoFragment");
		this.sendBroadcast(intent2);
		
		MyRecordActivity.this.finish();
    }
    
	private RequestQueue requestQueue;
	private RequestQueue httpsRequestQueue;
	// declare volley's requestQueue;
	public RequestQueue mQueue = null;
	
    private NetHandler netHandler = new NetHandler() {

		@Override
		public void success(RequestBean req, String data) {
			// Only login replies are handled; when the head parses, the global user info is
			// overwritten with the object parsed from the "data" element.
			if(req.getUrl().contains("/userLogin")){
				HeadModel headinfo = GsonUtils.gsonElement2Bean(data,
						"head", HeadModel.class);
				if (headinfo != null) {
					userLogin userInfo = GsonUtils.gsonElement2Bean(data,
							"data", userLogin.class);
					DefPublic.UserInfo = userInfo;
				}
			}
	
		}

		// Login failures are dropped without a message, leaving DefPublic.UserInfo unchanged.
		@Override
		public void error(RequestBean req, String data) {
		}
	};
    
	/**
	 * Posts the credentials through userRouter.userLogin on the shared queue; the result is
	 * handled later by netHandler.
	 */
	private void userLogin(Context context,String loginName,String password) {
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter.userLogin(loginName, password), netHandler);

		mQueue.add(postReq.getReq());
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rec_tab1:
			// setCurrentItem with smooth scrolling moves the pager, and the headers are restyled
			// here as well.
			viewPager.setCurrentItem(0, true);
			rec_jxz_line.setVisibility(View.VISIBLE);
			rec_yjx_line.setVisibility(View.INVISIBLE);
			rec_qb_line.setVisibility(View.INVISIBLE);
			rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_d));
			rec_yjx_text.setTextColor(getResources().getColor(R.color.db_color_c));
			rec_qb_text.setTextColor(getResources().getColor(R.color.db_color_c));
			break;
		case R.id.rec_tab2:
			viewPager.setCurrentItem(1, true);
			rec_jxz_line.setVisibility(View.INVISIBLE);
			rec_yjx_line.setVisibility(View.VISIBLE);
			rec_qb_line.setVisibility(View.INVISIBLE);
			rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_c));
			rec_yjx_text.setTextColor(getResources().getColor(R.color.db_color_d));
			rec_qb_text.setTextColor(getResources().getColor(R.color.db_color_c));
			break;
		case R.id.rec_tab3:
			viewPager.setCurrentItem(2, true);
			rec_jxz_line.setVisibility(View.INVISIBLE);
			rec_yjx_line.setVisibility(View.INVISIBLE);
			rec_qb_line.setVisibility(View.VISIBLE);
			rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_c));
			rec_yjx_text.setTextColor(getResources().getColor(R.color.db_color_c));
			rec_qb_text.setTextColor(getResources().getColor(R.color.db_color_d));
			break;
		default:
			break;
		}
	}

	/**
	 * New fragment instances are made on each onCreate; the order here fixes which tab header each
	 * page belongs to.
	 */
	private void initFragments() {
		ProgressFragment progressFragment = new ProgressFragment();
		OverFragment overFragment = new OverFragment();
		AllFragment allFragment = new AllFragment();

		fragments[0] = progressFragment;
		fragments[1] = overFragment;
		fragments[2] = allFragment;
	}
}
