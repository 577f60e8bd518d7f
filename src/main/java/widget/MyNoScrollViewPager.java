/*
 * Swipe paging is on by default and is switched off with setNoScroll(true), after which both touch
 * methods refuse every event.
 */
package widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be turned off; pages then change only through
 * setCurrentItem.
 */
public class MyNoScrollViewPager extends ViewPager {

	private boolean noScroll = false;

	public MyNoScrollViewPager(Context context) {
		super(context);
	}

	public MyNoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With noScroll set, the ViewPager's own handling is never called, so it never takes a
		// drag away from its children and never pages on one.
		return !noScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !noScroll && super.onTouchEvent(ev);
	}
}
