package widget.pullorefreshSwipeMenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a PullToRefreshSwipeMenuListView: the adapter's view at full width, with the row's
 * menu laid out just past its right edge. Scrolling the row left by up to the menu's width shows
 * the menu; a tap on a menu item goes back to the list with this row's position.
 */
class SwipeMenuLayout extends ViewGroup {

	private final PullToRefreshSwipeMenuListView mList;
	private final SwipeMenu mMenu;
	private final LinearLayout mMenuView;
	private View mContentView;
	private int mPosition;

	SwipeMenuLayout(PullToRefreshSwipeMenuListView list, View contentView, SwipeMenu menu) {
		super(list.getContext());
		mList = list;
		mMenu = menu;
		Context context = list.getContext();
		mMenuView = new LinearLayout(context);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundDrawable(item.getBackground());
			tv.setText(item.getTitle());
			if (item.getTitleSize() > 0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			tv.setTextColor(item.getTitleColor());
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mList.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		}
		addView(mMenuView);
		setContentView(contentView);
	}

	View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		addView(contentView, 0);
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	/** Shows as much of the menu as the given offset, kept between closed and fully open. */
	void swipeTo(int offset) {
		scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
	}

	void open() {
		scrollTo(getMenuWidth(), 0);
	}

	void close() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = mContentView.getLayoutParams();
		int lpHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
		mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mContentView.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
