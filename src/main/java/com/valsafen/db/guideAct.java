/*
 * Shows a four-page image tour in a ViewPager and then hands off to the main screen. One ImageView
 * is built per entry in pics and handed to guideAdapter, which also calls back onIndexView, while
 * page changes reach onPageSelected. The finish button appears only on the last page, and pressing
 * it records setFirstOpenApp before starting MainActivity and closing. logoAct consults
 * getFirstOpenApp to choose between MainActivity and this tour.
 */
package com.valsafen.db;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cache.preferences.LDPreferences;

import cn.jpush.android.api.InstrumentedActivity;

import java.util.ArrayList;
import java.util.List;

public class guideAct extends InstrumentedActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, guideAdapter.lastCallback {

	private ViewPager vp;
	private guideAdapter vpAdapter;
	private List<View> views;

	// 引导图片资源
	private static final int[] pics = { R.drawable.img1, R.drawable.img2,
			R.drawable.img3, R.drawable.img4 };
	
	private static final String[] titlestr = { "", "", "", "",
		};
	private static final String[] subtitlestr = { "", "", ""
		};

	// 底部小点的图片
	private ImageView[] dots;

	// 记录当前选中位置
	private int currentIndex;
	private TextView title,subtitle;
	private Button overbt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guilde_act);

		views = new ArrayList<View>();

		// 初始化引导图片列表
		for (int i = 0; i < pics.length; i++) {
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}

		vp = (ViewPager) findViewById(R.id.viewpager);
		// 初始化Adapter
		vpAdapter = new guideAdapter(views,this);
		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);
		initTitle();
		
		overbt =(Button)findViewById(R.id.overbt);
		overbt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Marks the tour as seen before leaving, and finish keeps the tour out of the back
				// stack.
				new LDPreferences(guideAct.this).setFirstOpenApp();
				Intent gotoAct = new Intent(guideAct.this, MainActivity.class);
				startActivity(gotoAct);
				finish();
			}});
	}

	private void initDots() {
	}

	private void initTitle() {
		title = (TextView)findViewById(R.id.title);
		subtitle = (TextView)findViewById(R.id.subtitle);
		
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurView(int position) {
		// Ignores any index outside 0..3, the range of pics.
		if (position < 0 || position >= pics.length) {
			return;
		}

		vp.setCurrentItem(position);
	}

	/**
	 * 设置当前引导小点的选中
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
	/**
	 * 设置引导页标题
	 */
	private void setCurText(int positon) {
		// Checks position against the four titles, while the texts set are the ones at
		// currentIndex.
		if (positon < 0 || positon > titlestr.length-1 ) {
			return;
		}

		title.setText(titlestr[currentIndex]);
		subtitle.setText(subtitlestr[currentIndex]);
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// 当当前页面被滑动时调用
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		// Index 3 is the fourth and last page, the only one that shows the finish button here.
		if(position == 3){
			overbt.setVisibility(View.VISIBLE);
		}else{
			overbt.setVisibility(View.GONE);
		}
		setCurText(position);
	}

	// 通过点击事件来切换当前的页面
	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold an Integer page index, and any other tag type makes the
		// cast throw.
		int position = (Integer) v.getTag();
		setCurView(position);
		
		setCurText(position);
	}

	@Override
	public void onIndexView(int pos) {
		// Shows the button only when the adapter reports 4, and every other value hides it.
		if(pos == 4){
			overbt.setVisibility(View.VISIBLE);
		}else{
			overbt.setVisibility(View.GONE);
		}
	}
}
