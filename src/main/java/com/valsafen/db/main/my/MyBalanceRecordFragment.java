/*
 * Shows balance records on two swipeable pages (all records and given records) under two tab
 * headers. Tab clicks and page swipes both apply the same underline visibility and text colours,
 * so the headers track the visible page. The title menu button opens MyMoneyActivity. A login
 * request can also be posted through the application's Volley queue, and its success replaces the
 * global DefPublic.UserInfo.
 */
package com.valsafen.db.main.my;

import Model.HeadModel;
import Model.my.userLogin;

import android.app.Activity;
import android.content.Context;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.my.MyBalance.MyBalanceAllFragment;
import com.valsafen.db.main.my.MyBalance.MyBalanceGiveFragment;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.TitleMenu.MyMenu;

/**
 * 余额记录
 */
public class MyBalanceRecordFragment extends FragmentActivity implements View.OnClickListener {


    public LinearLayout doc_split;

    public ImageLoader mImageLoader;
    public TextView tv_bar;
    public ImageView img_bar;
    private RequestQueue requestQueue, httpsRequestQueue;


    private ViewPager viewPager;
    private TextView rec_jxz_line;
    private TextView rec_jxz_text;
    private TextView rec_yjx_line;
    private TextView rec_yjx_text;
    private TextView rec_qb_line;
    private TextView rec_qb_text;

    /**
     * Slot 0 is the "all" page and slot 1 the "give" page, matching rec_tab1/rec_tab2 and the two
     * branches of onPageSelected. The pager's getCount returns this array's length, which is 2.
     */
    private Fragment[] fragments = new Fragment[2];
    public RequestQueue mQueue = null;

    /**
     * Only "/userLogin" responses are acted on. The user info is replaced only when the "head"
     * element parses to non-null, and it is then set to whatever the "data" element yields. Errors
     * are ignored.
     */
    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean req, String content) {
            if (req.getUrl().contains("/userLogin")) {
                HeadModel head = GsonUtils.gsonElement2Bean(content, "head", HeadModel.class);
                if (head != null) {
                    userLogin data = GsonUtils.gsonElement2Bean(content, "data", userLogin.class);
                    DefPublic.UserInfo = data;
                }
            }
        }

        @Override
        public void error(RequestBean req, String errStr) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_balance_record_fragment);
        // Both the queue and the image loader come from the application object, so they are shared
        // with other screens.
        mQueue = ((MyApplication) getApplication()).mQueue;
        mImageLoader = ((MyApplication) getApplication()).mImageLoader;
        MyMenu main_title = (MyMenu) findViewById(R.id.main_title);
        main_title.setOn_back_ly(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBalanceRecordFragment.this.finish();
            }
        });
        main_title.setOn_menu_rl(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The view's context is cast to Activity, which holds because the title bar lives
                // in this activity's layout.
                Tools.refreshTo((Activity) v.getContext(), MyMoneyActivity.class, bundle);
            }
        });

        // Must run before the pager adapter is set, because getItem returns array slots directly
        // and an empty slot would give the pager a null fragment.
        initFragments();
        findViewById(R.id.rec_tab1).setOnClickListener(this);
        findViewById(R.id.rec_tab2).setOnClickListener(this);

        rec_jxz_line = (TextView) findViewById(R.id.rec_jxz_line);
        rec_yjx_line = (TextView) findViewById(R.id.rec_yjx_line);
        rec_jxz_text = (TextView) findViewById(R.id.rec_jxz_text);
        rec_yjx_text = (TextView) findViewById(R.id.rec_yjx_text);
        // Only the first tab's text starts in the selected colour, to match page 0, which the
        // pager shows first.
        rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_d));

        viewPager = (ViewPager) findViewById(R.id.info_view_pager);
        // With two pages and a limit of 1, the page next to the current one is always kept, so
        // both fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                // The swipe path applies the same styling as the tab clicks in onClick. Any
                // position other than 0 or 1 leaves the headers unchanged.
                if (position == 0) {
                    rec_jxz_line.setVisibility(View.VISIBLE);
                    rec_yjx_line.setVisibility(View.INVISIBLE);
                    rec_jxz_text.setTextColor(MyBalanceRecordFragment.this.getResources().getColor(R.color.db_color_d));
                    rec_yjx_text.setTextColor(MyBalanceRecordFragment.this.getResources().getColor(R.color.db_color_c));
                } else if (position == 1) {
                    rec_jxz_line.setVisibility(View.INVISIBLE);
                    rec_yjx_line.setVisibility(View.VISIBLE);
                    rec_jxz_text.setTextColor(MyBalanceRecordFragment.this.getResources().getColor(R.color.db_color_c));
                    rec_yjx_text.setTextColor(MyBalanceRecordFragment.this.getResources().getColor(R.color.db_color_d));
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
     * Its response is handled by the "/userLogin" branch of netHandler, which stores the parsed
     * user globally.
     */
    private void userLogin(Context context, String loginName, String password) {
        userRouter userrouter = new userRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(userrouter.userLogin(loginName, password), netHandler);
        mQueue.add(postReq.getReq());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rec_tab1:
                //设置当前的viewpager页面来切换不同的tab
                viewPager.setCurrentItem(0, true);
                rec_jxz_line.setVisibility(View.VISIBLE);
                rec_yjx_line.setVisibility(View.INVISIBLE);
                rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_d));
                rec_yjx_text.setTextColor(getResources().getColor(R.color.db_color_c));

                break;
            case R.id.rec_tab2:
                viewPager.setCurrentItem(1, true);
                rec_jxz_line.setVisibility(View.INVISIBLE);
                rec_yjx_line.setVisibility(View.VISIBLE);
                rec_jxz_text.setTextColor(getResources().getColor(R.color.db_color_c));
                rec_yjx_text.setTextColor(getResources().getColor(R.color.db_color_d));
                break;
            default:
                break;
        }
    }

    private void initFragments() {
        // New fragment instances are created on every onCreate and handed to the pager only
        // through the fragments array.
        MyBalanceAllFragment allFragment = new MyBalanceAllFragment();
           MyBalanceGiveFragment giveFragment = new MyBalanceGiveFragment();
        fragments[0] = allFragment;
        fragments[1] = giveFragment;
    }

}
