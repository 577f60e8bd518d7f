/*
 * Shows five child pages in a swipeable pager driven by a row of five tabs, where the page index,
 * the tab id order and the fragments array slot all agree. initViews builds the pages, wires the
 * tabs and the title menu, and registers a receiver that can jump to a page after a delay. When
 * the page changes, onPageSelected repaints the tab strip to mark the chosen page. BingoF and
 * recordF are shared between the adapter and onClick, so a tab tap can ask the page being shown to
 * update. The receiver is registered when the view is created and unregistered in onDestroy.
 */
package com.valsafen.db.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.valsafen.db.BaseFragment;
import com.valsafen.db.MyBroadcastReceiver;
import com.valsafen.db.R;
import com.valsafen.db.main.adapter.FragmentpaperViewAdapater;
import com.valsafen.db.main.duobao.ActionNoifiFragment;
import com.valsafen.db.main.duobao.BingoFragment;
import com.valsafen.db.main.duobao.DuoBaoFragment;
import com.valsafen.db.main.duobao.GameFragment;
import com.valsafen.db.main.duobao.RecordFragment;
import com.valsafen.db.main.duobao.TypeFragment;

import tool.Tools;

import widget.TitleMenu.MyMenu;

public class ValsaFenFragment extends BaseFragment implements View.OnClickListener {// 夺贝

	private LayoutInflater inflater;
	/**
	 * Slots 0 to 4 hold the pages in tab order. initFragments fills them each time the view is
	 * built, and the adapter's getCount and getItem read straight from this array.
	 */
	private Fragment[] fragments = new Fragment[5];
	private MyMenu main_title;
	
	private MyBroadcastReceiver mBroadcastReceiver;
	private TextView valsafen_duobao_line,valsafen_type_line,valsafen_bingo_line,valsafen_record_line,valsafen_game_line;
	private TextView valsafen_duobao_text,valsafen_type_text,valsafen_bingo_text,valsafen_record_text,valsafen_game_text;
	private ViewPager viewPager;
	/**
	 * Set by initFragments and then replaced by instantiateItem with the instance the pager
	 * actually shows, so a tap on the third tab reaches the live page.
	 */
	private BingoFragment BingoF ;
	/**
	 * Kept in step with the pager the same way as BingoF, for the fourth tab.
	 */
	private RecordFragment recordF;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(  
		            Context.LAYOUT_INFLATER_SERVICE ); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated with no parent, so layout parameters on the root of the layout file
		// are not resolved against container.
		View v=inflater.inflate(R.layout.valsafen_fragment, null);
		// Pages, listeners and the receiver are all set up here, so none of them exist until
		// onCreateView has run.
		initViews(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initViews; both calls use mBroadcastRec.
		getActivity().unregisterReceiver(mBroadcastRec);
	}
	
	@Override
	public void onClick(View v) {
		// Tab ids map one-to-one onto pager positions 0 to 4. When the page actually changes,
		// onPageSelected repaints the tab strip.
		switch (v.getId()) {
		case R.id.main_tab1:
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.main_tab2:
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.main_tab3:
			viewPager.setCurrentItem(2, true);
			// After moving to position 2, the bingo page is told to refresh through setUpdata.
			// BingoF is non-null here once initViews has run.
			BingoF.setUpdata();
			break;
		case R.id.main_tab4:
			viewPager.setCurrentItem(3, true);
			// Same pattern for the record page at position 3.
			recordF.setUpdata();
			break;
		case R.id.main_tab5:
			viewPager.setCurrentItem(4, true);
			break;

		default:
			break;
		}
	}

	
	/**
	 * Only actions containing DefPublic.BROADCAST_ACTIVITY_GOTO are acted on, and the "goto" extra
	 * picks the page by substring. For example, a target containing "MyRecordActivity" moves to
	 * position 3, and one containing "DuoBaoFragment" moves to position 0. Any other target is
	 * ignored.
	 */
	private BroadcastReceiver mBroadcastRec =new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent){
	        String act=intent.getAction();
	        if(act.contains(DefPublic.BROADCAST_ACTIVITY_GOTO)){
	        	String target=intent.getStringExtra("goto");
	        	if(target.contains("MyRecordActivity")){
	        		// The Handler is created on the thread running onReceive. For a receiver
	        		// registered without a handler, that is the main thread, so the page switch
	        		// runs there 2000 ms later.
	        		new Handler().postDelayed(new Runnable() {
			            public void run() {
			        		viewPager.setCurrentItem(3, true);
			            }
			         }, 2000);// switch tab after a delay
	        	}else if(target.contains("DuoBaoFragment")){
	        		new Handler().postDelayed(new Runnable() {
			            public void run() {
			        		viewPager.setCurrentItem(0, true);
			            }
			         }, 2000);// switch tab after a delay
	        	}
	        }
	    }
	};
	
	private void initFragments() {
		DuoBaoFragment duobaoF = new DuoBaoFragment();
		TypeFragment typeF = new TypeFragment();
		BingoF = new BingoFragment();
		recordF = new RecordFragment();
		GameFragment gameF = new GameFragment();
		// Array order is page order: position 0 is the DuoBao page, 1 type, 2 bingo, 3 record and
		// 4 game.
		fragments[0] = duobaoF;
		fragments[1] = typeF;
		fragments[2] = BingoF;
		fragments[3] = recordF;
		fragments[4] = gameF;
	}

	private void initViews(View v) {
		initFragments();
		
		main_title=(MyMenu) v.findViewById(R.id.main_title);
		// Tapping the title menu area opens ActionNoifiFragment through Tools.refreshTo with an
		// empty Bundle.
		main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Bundle bundle =new Bundle();
				Tools.refreshTo(getActivity(), ActionNoifiFragment.class, bundle);
			}
		});

		mBroadcastReceiver=new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();  
		// The receiver tests this same action string with contains, but only broadcasts of exactly
		// this action reach it, because of this filter.
		intentFilter.addAction(DefPublic.BROADCAST_ACTIVITY_GOTO);  
		getActivity().registerReceiver(mBroadcastRec, intentFilter);
		
		v.findViewById(R.id.main_tab1).setOnClickListener(this);
		v.findViewById(R.id.main_tab2).setOnClickListener(this);
		v.findViewById(R.id.main_tab3).setOnClickListener(this);
		v.findViewById(R.id.main_tab4).setOnClickListener(this);
		v.findViewById(R.id.main_tab5).setOnClickListener(this);

		valsafen_duobao_line=(TextView) v.findViewById(R.id.valsafen_duobao_line);
		valsafen_type_line=(TextView) v.findViewById(R.id.valsafen_type_line);
		valsafen_bingo_line=(TextView) v.findViewById(R.id.valsafen_bingo_line);
		valsafen_record_line=(TextView) v.findViewById(R.id.valsafen_record_line);
		valsafen_game_line=(TextView) v.findViewById(R.id.valsafen_game_line);
		valsafen_duobao_text=(TextView) v.findViewById(R.id.valsafen_duobao_text);
		valsafen_type_text=(TextView) v.findViewById(R.id.valsafen_type_text);
		valsafen_bingo_text=(TextView) v.findViewById(R.id.valsafen_bingo_text);
		valsafen_record_text=(TextView) v.findViewById(R.id.valsafen_record_text);
		valsafen_game_text=(TextView) v.findViewById(R.id.valsafen_game_text);
		// Only the first tab's text is coloured at start. This matches the pager opening on
		// position 0, where no onPageSelected call happens.
		valsafen_duobao_text.setTextColor(getResources().getColor(R.color.db_color_d));
		
		viewPager = (ViewPager) v.findViewById(R.id.info_view_pager);
		// One page on each side of the shown page is kept alive. Pages farther away can have their
		// views torn down and rebuilt when they are reached again.
		viewPager.setOffscreenPageLimit(1);
		// The adapter is built on the child fragment manager, so the pages belong to this fragment
		// and are restored with it.
		viewPager.setAdapter(new FragmentpaperViewAdapater(getChildFragmentManager()) {

					@Override
					public int getCount() {
						// Five pages, fixed by the size of fragments.
						return fragments.length;
					}

					@Override
					public Fragment getItem(int position) {
						return fragments[position];
					}

					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						// A recreated view gets back the pages the pager kept, not those from
						// getItem, so onClick must reach the ones it shows.
						Object page = super.instantiateItem(container, position);
						if (page instanceof BingoFragment) {
							BingoF = (BingoFragment) page;
						} else if (page instanceof RecordFragment) {
							recordF = (RecordFragment) page;
						}
						return page;
					}
				});
		// Only onPageSelected does work; the scroll callbacks are left empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each branch shows the underline of the selected tab and hides the other four. It
				// colours the selected text with db_color_d and the rest with db_color_c.
				// Positions outside 0 to 4 change nothing.
				if(position==0){
					valsafen_duobao_line.setVisibility(View.VISIBLE);
					valsafen_type_line.setVisibility(View.INVISIBLE);
					valsafen_bingo_line.setVisibility(View.INVISIBLE);
					valsafen_record_line.setVisibility(View.INVISIBLE);
					valsafen_game_line.setVisibility(View.INVISIBLE);
					valsafen_duobao_text.setTextColor(getResources().getColor(R.color.db_color_d));
					valsafen_type_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_bingo_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_record_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_game_text.setTextColor(getResources().getColor(R.color.db_color_c));
				}else if(position==1){
					valsafen_duobao_line.setVisibility(View.INVISIBLE);
					valsafen_type_line.setVisibility(View.VISIBLE);
					valsafen_bingo_line.setVisibility(View.INVISIBLE);
					valsafen_record_line.setVisibility(View.INVISIBLE);
					valsafen_game_line.setVisibility(View.INVISIBLE);
					valsafen_duobao_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_type_text.setTextColor(getResources().getColor(R.color.db_color_d));
					valsafen_bingo_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_record_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_game_text.setTextColor(getResources().getColor(R.color.db_color_c));
				}else if(position==2){
					valsafen_duobao_line.setVisibility(View.INVISIBLE);
					valsafen_type_line.setVisibility(View.INVISIBLE);
					valsafen_bingo_line.setVisibility(View.VISIBLE);
					valsafen_record_line.setVisibility(View.INVISIBLE);
					valsafen_game_line.setVisibility(View.INVISIBLE);
					valsafen_duobao_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_type_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_bingo_text.setTextColor(getResources().getColor(R.color.db_color_d));
					valsafen_record_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_game_text.setTextColor(getResources().getColor(R.color.db_color_c));
				}else if(position==3){
					valsafen_duobao_line.setVisibility(View.INVISIBLE);
					valsafen_type_line.setVisibility(View.INVISIBLE);
					valsafen_bingo_line.setVisibility(View.INVISIBLE);
					valsafen_record_line.setVisibility(View.VISIBLE);
					valsafen_game_line.setVisibility(View.INVISIBLE);
					valsafen_duobao_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_type_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_bingo_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_record_text.setTextColor(getResources().getColor(R.color.db_color_d));
					valsafen_game_text.setTextColor(getResources().getColor(R.color.db_color_c));
				}else if(position==4){
					valsafen_duobao_line.setVisibility(View.INVISIBLE);
					valsafen_type_line.setVisibility(View.INVISIBLE);
					valsafen_bingo_line.setVisibility(View.INVISIBLE);
					valsafen_record_line.setVisibility(View.INVISIBLE);
					valsafen_game_line.setVisibility(View.VISIBLE);
					valsafen_duobao_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_type_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_bingo_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_record_text.setTextColor(getResources().getColor(R.color.db_color_c));
					valsafen_game_text.setTextColor(getResources().getColor(R.color.db_color_d));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * Moves the pager back to position 0 with animation. viewPager is only set once onCreateView
	 * has run, so calling this earlier fails with a null pointer.
	 */
	public void backFirstFragment(){
		viewPager.setCurrentItem(0, true);
	}
}
