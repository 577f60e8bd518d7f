/*
 * Shows another user's profile: picture, name and number from the launching intent, above a
 * three-page ViewPager whose fragments all receive that user's userId. The three tab labels and
 * the pager stay in sync in both directions. Tapping a label moves the pager and recolours the
 * labels, and swiping fires onPageSelected, which recolours them the same way. startAnim flies a
 * drawable from a screen point to the main_list view. When the translation ends, onAnimationEnd
 * hides the overlay and shows the size of the application-wide mBillList on list_num.
 */
package com.valsafen.db.main.duobao.deit;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import widget.CircularImage.CircularImage;
import widget.TitleMenu.MyMenu;

public class AtOtherInfoActivity extends FragmentActivity implements View.OnClickListener, Animation.AnimationListener{

    private ViewPager viewPager;
    /**
     * The index order is shared by initFragments, the pager adapter, onPageSelected and onClick: 0
     * is the buyRecord tab, 1 winRecord, 2 collect.
     */
    private Fragment[] fragments = new Fragment[3];
    private TextView buyRecord,winRecord,collect,userid;
    /**
     * Screen position of main_list, refreshed on every startAnim call and used as the flight
     * target.
     */
    private float listX = 0;
    private float listY = 0;

    /**
     * container is the view that moves across the screen; animimg holds the drawable and spins and
     * shrinks during the flight.
     */
    private ImageView animimg;
    private RelativeLayout main_rl;
    private FrameLayout container;

    TextView list_num;
    public ImageView img_bar;
    public TextView tv_bar;

    public RequestQueue mQueue = null;
    public ImageLoader mImageLoader;
    public MyApplication mApplication = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_other_info_act);

        // These are the application's own queue and loader instances, not new ones.
        mQueue = ((MyApplication) getApplication()).mQueue;
        mImageLoader = ((MyApplication) getApplication()).mImageLoader;
        mApplication = (MyApplication)getApplication();


        MyMenu main_title = (MyMenu)findViewById(R.id.main_title);
        container = (FrameLayout)findViewById(R.id.container);
        animimg = (ImageView)findViewById(R.id.animimg);
        list_num = (TextView)findViewById(R.id.list_num);
        main_title.setOn_back_ly(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getExtras() returns null when the intent carries no extras, which would throw here. A
        // missing key just yields null, and a null userPic skips the picture request below.
        String username = getIntent().getExtras().getString("userName");
        String userNo = getIntent().getExtras().getString("userNo");
        String userId = getIntent().getExtras().getString("userId");
        String userPic = getIntent().getExtras().getString("userPic");

        // The array must be filled before the pager adapter exists, because its getItem reads the
        // array directly.
        initFragments(userId);

        buyRecord = (TextView)findViewById(R.id.buyRecord);
        winRecord = (TextView)findViewById(R.id.winRecord);
        collect = (TextView)findViewById(R.id.collect);
        userid = (TextView)findViewById(R.id.userid);

        buyRecord.setOnClickListener(this);
        winRecord.setOnClickListener(this);
        collect.setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.info_view_pager);
        // The adapter returns the prebuilt fragments by index rather than creating new ones.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeps the highlight correct after a swipe; db_color_p marks the selected label and
        // db_color_l the other two.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    buyRecord.setBackgroundColor(getResources().getColor(R.color.db_color_p));
                    winRecord.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                    collect.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                }else if (position == 1){
                    buyRecord.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                    winRecord.setBackgroundColor(getResources().getColor(R.color.db_color_p));
                    collect.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                }else if (position == 2){
                    buyRecord.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                    winRecord.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                    collect.setBackgroundColor(getResources().getColor(R.color.db_color_p));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CircularImage userLogo1 = (CircularImage)findViewById(R.id.userLogo1);
        TextView username1=(TextView)findViewById(R.id.username1);

        // Volley shows no image while loading and icon_my_defhead if the download fails.
        if (userPic != null){
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(userLogo1,0, R.drawable.icon_my_defhead);

            mImageLoader.get(userPic, listener);
        }
        username1.setText(username);
        // A missing userNo shows as "ID:null".
        userid.setText("ID:"+userNo);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // setCurrentItem also fires onPageSelected when the page actually changes. The colouring
        // here still matters when the tab already on screen is tapped, since no page change is
        // reported then.
        switch (v.getId()) {
            case R.id.buyRecord:
                viewPager.setCurrentItem(0, true);
                buyRecord.setBackgroundColor(getResources().getColor(R.color.db_color_p));
                winRecord.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                collect.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                break;
            case R.id.winRecord:
                viewPager.setCurrentItem(1, true);
                buyRecord.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                winRecord.setBackgroundColor(getResources().getColor(R.color.db_color_p));
                collect.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                break;
            case R.id.collect:
                viewPager.setCurrentItem(2, true);
                buyRecord.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                winRecord.setBackgroundColor(getResources().getColor(R.color.db_color_l));
                collect.setBackgroundColor(getResources().getColor(R.color.db_color_p));
                break;
        }
    }

    /**
     * One Bundle holding "userid" is set as the arguments of all three fragments, so each fragment
     * loads data for the same user.
     */
    private void initFragments(String userid) {
        OtherDuobaoFragment duobaoFragment = new OtherDuobaoFragment();
        OtherWinFragment winFragment = new OtherWinFragment();
        OtherCollectFragment collectFragment = new OtherCollectFragment();
        Bundle bundles = new Bundle();
        bundles.putString("userid",userid);
        duobaoFragment.setArguments(bundles);
        winFragment.setArguments(bundles);
        collectFragment.setArguments(bundles);
        fragments[0] = duobaoFragment;
        fragments[1] = winFragment;
        fragments[2] = collectFragment;
    }


    /**
     * 从给定位置向清单图标播放平移、缩放和旋转动画
     * */
    public void startAnim(final int loc[], Drawable img, int w, int h) {
    	// getLocationOnScreen writes main_list's on-screen x and y into locat.
    	int locat[]={0,0};
    	findViewById(R.id.main_list).getLocationOnScreen(locat);
    	 listX = locat[0];
         listY = locat[1];
        float startX = loc[0];
        float startY = loc[1];

        animimg.setImageDrawable(img);
    	// The container is first moved to the start point, so the translation only needs the
    	// offset to the list. For example, a start of (100, 800) and a list at (40, 60) give a
    	// move of (-60, -740).
    	container.setTranslationX(startX);
        container.setTranslationY(startY);
        container.setVisibility(View.VISIBLE);
        //1.平移动画
        TranslateAnimation trans = new TranslateAnimation(0, listX- startX, 0, listY-startY);
        // Only the translation reports back to this activity, so onAnimationStart and
        // onAnimationEnd run once per flight; the rotate and scale set has no listener.
        trans.setAnimationListener(this);
        trans.setDuration(1000);

        //平移动画集合
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);

        // 2、缩放和旋转动画
        ScaleAnimation scal = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, 50, 50);
        RotateAnimation rot = new RotateAnimation(0f, 1800f, 50, 50);
        rot.setDuration(1000);
        scal.setDuration(1000);

        AnimationSet roSet = new AnimationSet(true);
        roSet.addAnimation(rot);
        roSet.addAnimation(scal);

        /*
        * 开始动画
        * */
        container.startAnimation(set);
        animimg.startAnimation(roSet);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Also shows the overlay when the translation begins.
        if (container != null)
            container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the overlay, then refreshes the badge from the application's mBillList. A list of
        // 3 shows "3", and an empty or null list hides list_num.
        if (container != null)
            container.setVisibility(View.GONE);
        if(mApplication.mBillList != null && mApplication.mBillList.size() > 0) {

            list_num.setVisibility(View.VISIBLE);
            list_num.setText("" + mApplication.mBillList.size());
        } else {

            list_num.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
