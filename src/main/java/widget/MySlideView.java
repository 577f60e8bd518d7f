/*
 * Auto-playing banner that fetches ads over the network and shows each ad image as a ViewPager
 * page, with a row of dots beneath. getAdvertList posts a request through the application's Volley
 * queue. The success handler, or setAdvertListData for callers that already hold data, refills
 * infoAry and then runs initData. initData starts an AsyncTask whose onPostExecute calls initUI to
 * build one ImageView and one dot per entry, and startPlay then begins a timer. The timer thread
 * advances currentItem and posts to a Handler that moves the pager on the UI thread, and tapping a
 * page opens its ad link.
 */
package widget;

import Model.duobao.advertData;
import Model.duobao.advertList;
import Model.duobao.advertSiteList;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;
import tool.Tools;

public class MySlideView extends FrameLayout implements View.OnClickListener {
	/**
	 * One ad as shown by a page: image URL, title, id and link, copied from an advertList entry.
	 */
	public class SlideData{

		public String img;
		public String title;
		public int id;
		public String url;
		
	}
	public  RequestQueue mQueue = null;
	private Context context;
	private static final boolean isAutoPlay = true;
	private static final int TIME_INTERVAL = 5; // 图片自动切换的时间间隔
	private static final int IMAGE_COUNT = 5; // 自定义循环图片数量
	private TextView txt_title;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Built by initUI with one entry per infoAry item in the same order, so a page index also
	 * indexes infoAry and dotViewsList.
	 */
	private List<ImageView> imageViewsList =new ArrayList<ImageView>(); // 滑动的图片集合
	private List<View> dotViewsList = new ArrayList<View>(); // 灰色圆点集合
	private List<SlideData> infoAry;
	

	private ViewPager viewPager; // 自定义图片轮播，无限循环
	private MyPagerAdapter mPagerAdapter = new MyPagerAdapter();
	private LinearLayout dotLayout; // 圆点布局

	/**
	 * Page the timer moves to next; volatile because the timer thread writes it while the UI
	 * thread reads it and onPageSelected overwrites it.
	 */
	private volatile int currentItem = 0; // 当前图片的索引号

	public MySlideView(Context context) {
		this(context, null);
	}

	public MySlideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public MySlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// The context must be an Activity whose Application is MyApplication, since the shared
		// image loader and request queue come from there; any other context throws
		// ClassCastException here.
		Activity firstAct = (Activity)context;
		mImageLoader =  ((MyApplication)firstAct.getApplication()).mImageLoader;
		mQueue = (((MyApplication)firstAct.getApplication()).mQueue);
		LayoutInflater.from(context).inflate(R.layout.my_slideshow, this, true);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		txt_title = (TextView) findViewById(R.id.txt_title);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The adapter is set before any data arrives, so the pager starts with zero pages.
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		infoAry = new ArrayList<SlideData>();
		initImageLoader(context);
	}
	
	public void getAdvertList(){
		advertList(context);
	}
	
	public void  setAdvertListData(List<advertList> advertList){
		
		// A null or empty list changes nothing, leaving the current slides and timer as they are.
		if(advertList != null && advertList.size() > 0){
			
			infoAry.clear();
			advertList site = advertList.get(0);
			 
			if(site!=null&&advertList!=null){
				
				for (int i = 0; i < advertList.size();i++) {
					 advertList list = advertList.get(i);
				 SlideData sld =  	new SlideData();
					 sld.img = list.advertPic;
					 sld.title = list.title;
					 sld.id = list.advertId;
					 sld.url = list.url;
					 infoAry.add(sld);
				}
				
			}
			
			// initData builds the pages only after its AsyncTask finishes, while startPlay begins
			// the timer at once, so the timer may start before the pages exist.
			initData();
			startPlay();
		}
	}
	/**
	 * Created on the thread that builds the view, normally the UI thread, so setCurrentItem runs
	 * there even though the timer thread sends the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		};
	};

	/**
	 * 开始轮播图切换
	 */
	private void startPlay() {
		// Stops the timer of an earlier call, so one timer runs at a time.
		stopPlay();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First switch after 1 second, then one every TIME_INTERVAL - 1 = 4 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, TIME_INTERVAL-1,
				TimeUnit.SECONDS);
	}
	
	/**
	 * 停止轮播图切换
	 */
	private void stopPlay(){
		if(scheduledExecutorService!=null){
			// shutdown leaves the field non-null, which onAttachedToWindow uses as the sign that
			// playback had been started.
			scheduledExecutorService.shutdown();
		}
	}
	
	public void stop(){
		stopPlay();
	}

	// The timer stops when the view leaves its window and starts again if it comes back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only if playback was started before, so a view attached before any data arrives
		// gets no timer.
		if (scheduledExecutorService != null) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * 初始化Views
	 */
	private void initData() {
		
		new GetListTask().execute("");
	}

	/**
	 * Synchronized with SlideShowTask so the timer never reads imageViewsList while it is half
	 * rebuilt. An empty infoAry returns early and leaves the previous pages in place.
	 */
	private synchronized void initUI(Context context) {
		if (infoAry == null||infoAry.size() == 0)
			return;
		// Starts over at the first page because the old index may not exist in the new list.
		currentItem = 0;
		dotLayout.removeAllViews();
		imageViewsList.clear();
		dotViewsList.clear();
		for (int i = 0; i < infoAry.size(); i++) {

			ImageView view = new ImageView(context);
			
			// The tag carries the image URL that instantiateItem loads when the page is created.
			view.setTag(infoAry.get(i).img);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setOnClickListener(this);
			imageViewsList.add(view);

			ImageView dotView = new ImageView(context);

			// Dots are 16 by 16 pixels with 4-pixel side margins; onPageSelected gives them their
			// shown or hidden background.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotLayout.addView(dotView, params);

			dotViewsList.add(dotView);
		}
		// Setting the adapter again makes the pager read the new page count.
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	class GetListTask extends AsyncTask< String, Integer, Boolean > {
		@Override
		protected Boolean doInBackground( String... params) {
			Boolean b = false;
			
			try {
			
				
			
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Only a true result builds the pages, and onPostExecute runs on the UI thread, where
			// views may be changed.
			if (result) {
				initUI(context);
			}
		}
	}

	public void setVisible(int vis){
		if(dotLayout!=null){
			dotLayout.setVisibility(vis);
		}
	}
	@Override
	public void onClick(View v) {
		// The current page index is used directly as an index into infoAry, which initUI keeps in
		// the same order as the pages.
		if(viewPager.getCurrentItem()>=0&&infoAry.size()>0){
			int indexs = viewPager.getCurrentItem();
			SlideData sd = infoAry.get(indexs);
			// A null link, or one of five characters or fewer, does nothing; any other opens in
			// SettingNormalHtml5Activity with an empty title.
			if(sd.url!=null&&sd.url.length()>5){
				Bundle bundle = new Bundle();
				bundle.putString("title", "");
				bundle.putString("url", sd.url);
				Tools.refreshTo((Activity)context , SettingNormalHtml5Activity.class, bundle);

				
			}
		}
	}

	private void destoryBitmaps() {

		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// 解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}

	/*****************************************
	 *
	 * 轮播切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// Shares initUI's lock, so it sees the pages before or after a rebuild, and skips a tick
			// that comes before there are any.
			synchronized (MySlideView.this) {
				if (imageViewsList.size() == 0)
					return;
				// Wraps around: with 3 pages, page 2 is followed by page 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * 
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * This listener's own flag, separate from the class constant: false while the user drags,
		 * true once the pager settles onto a new page.
		 */
		boolean isAutoPlay = false;
		@Override
		public void onPageScrollStateChanged(int state) {
			// Reaching idle right after a drag, with no settling in between, means the user pushed
			// past an end, and the pager jumps to the other end. With 4 pages, dragging left on
			// page 3 goes to page 0, and dragging right on page 0 goes to page 3.
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
					// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps the timer continuing from the page the user chose, and lights only that page's
			// dot.
			currentItem = pos;
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					dotViewsList.get(pos).setBackgroundResource(R.drawable.dot_show);
					if (infoAry!=null&&infoAry.size()>i)
					{
					}
				} else {
					dotViewsList.get(i).setBackgroundResource(R.drawable.dot_hide);

				}
			}
		}
	}

	/**
	 * 填充ViewPager的数据适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {
		
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		

		@Override
		public Object instantiateItem(View container, int position) {
			// The pager asks for pages by index into imageViewsList, which initUI fills.
			ImageView imageView = imageViewsList.get(position);
			// The tag holds the image URL from initUI; icon_defbig shows until Volley's ImageLoader
			// has the image, and stays on error.
			if(imageView.getTag()!=null){
			String url = (String) imageView.getTag();
			imageView.setImageResource(R.drawable.icon_defbig);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,0,R.drawable.icon_defbig);
			// Volley's ImageLoader delivers the bitmap to the listener, which sets it on this
			// view.
			mImageLoader.get(url, listener);
			}
			// position is raised here and lowered by one below, so the page added and returned is
			// the one at the requested index.
			++position;
			((ViewPager) container).addView(imageViewsList.get(position - 1));
			return imageViewsList.get(position - 1);
		}
		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys: instantiateItem returns the ImageView itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}
	 public static void initImageLoader(Context context) {
	    }

	private ImageLoader mImageLoader;

	private RequestQueue requestQueue;
	private RequestQueue httpsRequestQueue;
	/**
	 * Asks the server for ads through mainRouter, passing IMAGE_COUNT as the last argument, and
	 * queues the request on the application's Volley queue; the reply comes to netHandler.
	 */
	private void advertList(Context context){
		mainRouter mainrouter = new mainRouter(context);
		
		
		NormalPostRequest postReq = new NormalPostRequest(mainrouter.advertList(1,1,0,1,IMAGE_COUNT),netHandler);
		mQueue.add(postReq.getReq());
		
	}
	private NetHandler netHandler = new NetHandler() {
		
		@Override
		public void success(RequestBean bean, String response) {
			// Only the first site's ads are used.
			if (bean.getUrl().contains("/advertList")) {
				advertData infoModel = GsonUtils.gson2Bean(response, advertData.class);
				// A reply that fails to parse or holds no site changes nothing.
				if (infoModel!=null&&infoModel.data!=null&&infoModel.data.size()>0) {
					
					
					infoAry.clear();
					advertSiteList site = infoModel.data.get(0);
					 
					if(site!=null&&site.advertList!=null){
						
						for (int i = 0; i < site.advertList.size();i++) {
							 advertList list = site.advertList.get(i);
						 SlideData sld =  	new SlideData();
							 sld.img = list.advertPic;
							 sld.title = list.title;
							 sld.id = list.advertId;
							 sld.url = list.url;
							 infoAry.add(sld);
						}
						
					}
					
					initData();
					startPlay();
				}
				
			}	
			
		}
		
		@Override
		public void error(RequestBean bean, String error) {
		
		}
	};
}
