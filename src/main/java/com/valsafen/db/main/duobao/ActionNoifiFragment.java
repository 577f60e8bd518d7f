/*
 * Hosts a two-page ViewPager of ActionFragment and NotifiFragment, switched either by swiping or
 * by tapping two tab labels whose colors and backgrounds swap to mark the current page. It also
 * plays a fly-to-list animation. startAnim places an overlay container at a given screen point,
 * slides it toward the on-screen position of the main_list view, and meanwhile spins and shrinks
 * the image inside it. When the slide ends, the overlay is hidden and a badge shows the size of
 * the application's mBillList. The application's queue, image loader and mApplication are read
 * once in onCreate, and the animation callbacks rely on them.
 */
package com.valsafen.db.main.duobao;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import widget.TitleMenu.MyMenu;

public class ActionNoifiFragment extends FragmentActivity implements View.OnClickListener, Animation.AnimationListener {
    private TextView action_tv, noifi_tv;
    private ViewPager viewPager;
    /**
     * Fixed at two entries; the index is both the pager position and the tab it belongs to, 0 for
     * action_tv and 1 for noifi_tv.
     */
    private Fragment[] fragments = new Fragment[2];
    /**
     * Loaded in onCreate. db_color_d is the text color of the selected tab and db_color_b that of
     * the other one.
     */
    public int db_color_d,db_color_b;
    private FrameLayout container;
    private ImageView animimg;
    /**
     * Screen coordinates of main_list, read again on every startAnim call so that layout changes
     * are picked up.
     */
    private float  listX = 0.0f, listY = 0.0f;
    public LinearLayout doc_split;
    private RelativeLayout main_rl;
    TextView list_num;

    public RequestQueue mQueue = null;
    public ImageLoader mImageLoader;
    public MyApplication mApplication = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duobao_action_noifi_act);
        mQueue = ((MyApplication) getApplication()).mQueue;
        mImageLoader = ((MyApplication) getApplication()).mImageLoader;
        mApplication = ((MyApplication) getApplication());
        MyMenu main_title = (MyMenu) findViewById(R.id.main_title);
        container = (FrameLayout) findViewById(R.id.container);
        animimg = (ImageView) findViewById(R.id.animimg);
        list_num = (TextView) findViewById(R.id.list_num);
        db_color_d=getResources().getColor(R.color.db_color_d);
        db_color_b=getResources().getColor(R.color.db_color_b);
        main_title.setOn_back_ly(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The launching intent must carry extras, since a null bundle would make the reads below
        // throw.
        Bundle bundle     = getIntent().getExtras();
        String userName   = bundle.getString("userName");
        int userCode      = bundle.getInt("userCode");
        String userPic    = bundle.getString("userPic");
        // Must run before setAdapter, because getItem reads straight from the fragments array.
        initFragments();

        action_tv = (TextView) findViewById(R.id.action_tv);
        noifi_tv = (TextView) findViewById(R.id.noifi_tv);
        action_tv.setOnClickListener(this);
        noifi_tv.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.info_view_pager);
        // Returns the same two instances each time, so the count is always fragments.length, which
        // is 2.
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
                // Position 0 highlights the action tab and position 1 the notification tab; no
                // other position changes the styling.
                if (position == 0) {
                    action_tv.setTextColor(db_color_d);
                    noifi_tv.setTextColor(db_color_b);
                    action_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_whiteface_left);
                    noifi_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_redface_right);
                } else if (position == 1) {
                    action_tv.setTextColor(db_color_b);
                    noifi_tv.setTextColor(db_color_d);
                    action_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_redface_left);
                    noifi_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_whiteface_right);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        // Sets the look of page 0 directly, because the pager starts there without a selection
        // callback.
        action_tv.setTextColor(db_color_d);
        noifi_tv.setTextColor(db_color_b);
        action_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_whiteface_left);
        noifi_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_redface_right);

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.action_tv:
                // The smooth scroll also reaches onPageSelected, which applies the same styling
                // again, so the two paths must be kept in step.
                viewPager.setCurrentItem(0,true);
                action_tv.setTextColor(db_color_d);
                noifi_tv.setTextColor(db_color_b);
                action_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_whiteface_left);
                noifi_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_redface_right);
                break;
            case R.id.noifi_tv:
                viewPager.setCurrentItem(1,true);
                action_tv.setTextColor(db_color_b);
                noifi_tv.setTextColor(db_color_d);
                action_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_redface_left);
                noifi_tv.setBackgroundResource(R.drawable.bg_btn_whiteline_whiteface_right);
                break;
        }

        }


    private void initFragments() {
        ActionFragment actFragment = new ActionFragment();
        NotifiFragment notFragment = new NotifiFragment();
        fragments[0] = actFragment;
        fragments[1] = notFragment;
    }

    /**
     * location is read as screen x at index 0 and y at index 1.
     */
    public void startAnim(final int[] location , Drawable img, int w, int h) {
        // The target is the top-left corner of main_list on screen.
        int[] locats=new int[2];
       findViewById(R.id.main_list).getLocationOnScreen(locats);
        listX=locats[0];
        listY=locats[1];
        float startX = location[0];
        float startY = location[1];
        animimg.setImageDrawable(img);
        // Moves the overlay's origin to the start point; the translation then animates by the
        // difference. For example, a start of (100, 800) and a list at (40, 60) give deltas of
        // (-60, -740).
        container.setTranslationX(startX);
        container.setTranslationY(startY);
        container.setVisibility(View.VISIBLE);
        TranslateAnimation trans =new TranslateAnimation(0, listX - startX, 0, listY - startY);
        // Only the translation has the listener, so onAnimationStart and onAnimationEnd fire once
        // per startAnim call.
        trans.setAnimationListener(this);
        trans.setDuration(1000);
        AnimationSet set=new AnimationSet(true);
        set.addAnimation(trans);
        // 添加缩放动画
        Animation scal = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, 50f, 50f);
        // 1800 degrees is five full turns. The rotation and the scale to 10% both pivot on the
        // point at 50 by 50 pixels inside animimg.
        Animation rot=new RotateAnimation(0,1800,50,50);
        rot.setDuration(1000);
        scal.setDuration(1000);
        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(rot);
        set1.addAnimation(scal);
        // The container carries the move while animimg spins and shrinks inside it; all three last
        // 1000 ms, so they finish together.
        container.startAnimation(set);
        animimg.startAnimation(set1);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if(container!=null){
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(container!=null){
            container.setVisibility(View.GONE);
        }

        // The badge shows the current list size, for example "3" for three entries, and is hidden
        // when the list is null or empty.
        if(mApplication.mBillList!=null&&mApplication.mBillList.size()>0){
            list_num.setVisibility(View.VISIBLE);
            list_num.setText(mApplication.mBillList.size()+"");
        }else {
            list_num.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
