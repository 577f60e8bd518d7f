/*
 * setUp gives each test a fresh list with pull refresh on, three rows, a listener that appends
 * "refresh" or "loadMore" to calls, and a swipe menu of two 80 px items per row. Tests send drags
 * and taps through dispatchTouchEvent and idle the looper after each gesture, then check the
 * listener calls and the row's scroll offset.
 */
package widget.pullorefreshSwipeMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshSwipeMenuListViewTest {

	private PullToRefreshSwipeMenuListView list;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshSwipeMenuListView(activity, null);
		// Load more stays off until a test turns it on.
		list.setPullRefreshEnable(true);
		list.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("loadMore");
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (String title : new String[] {"edit", "delete"}) {
					SwipeMenuItem item = new SwipeMenuItem(list.getContext());
					item.setBackground(new ColorDrawable(0xffff0000));
					// Two items 80 px wide make an open menu 160 px wide, the scroll offset
					// checked when a row is swiped open.
					item.setWidth(80);
					item.setTitle(title);
					menu.addMenuItem(item);
				}
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesUntilStopRefresh() {
		drag(100, 30, 100, 330);
		// The second pull comes while the first refresh is still running, so it adds nothing.
		drag(100, 30, 100, 330);
		assertEquals(Arrays.asList("refresh"), calls);
		list.stopRefresh();
		drag(100, 30, 100, 330);
		assertEquals(Arrays.asList("refresh", "refresh"), calls);
	}

	@Test
	public void pullUpLoadsMoreOnlyWhenEnabled() {
		// With load more off, an upward drag calls no listener.
		drag(100, 300, 100, 0);
		assertEquals(Arrays.asList(), calls);
		list.setPullLoadEnable(true);
		// Idling lets the list lay out again after load more is turned on.
		shadowOf(Looper.getMainLooper()).idle();
		drag(100, 300, 100, 0);
		assertEquals(Arrays.asList("loadMore"), calls);
	}

	@Test
	public void swipedRowMenuTapReachesListenerWithPositionAndIndex() {
		final List<Object> clicked = new ArrayList<Object>();
		list.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked.add(position);
				clicked.add(menu.getMenuItems().get(index).getTitle());
			}
		});
		// List position 0 is the refresh header, so the row of item "b" is at position 2.
		View row = list.getChildAt(2 - list.getFirstVisiblePosition());
		float y = (row.getTop() + row.getBottom()) / 2f;
		int width = list.getWidth();
		// A swipe from the right edge to x 10 opens the row's whole menu, scrolling the row left
		// by 160 px.
		drag(width - 10, y, 10, y);
		assertEquals(160, row.getScrollX());
		// A tap at width - 40 lies in the last 80 px, the second item "delete"; the listener gets
		// position 1 for item "b" and the row closes again.
		drag(width - 40, y, width - 40, y);
		assertEquals(Arrays.asList((Object) 1, "delete"), clicked);
		assertEquals(0, row.getScrollX());
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		send(t, MotionEvent.ACTION_DOWN, fromX, fromY);
		// With no movement only a down and an up are sent, which is a tap.
		if (fromX != toX || fromY != toY) {
			for (int i = 1; i <= 10; i++) {
				send(t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
			}
		}
		send(t, MotionEvent.ACTION_UP, toX, toY);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(long downTime, int action, float x, float y) {
		// Every event shares one downTime so the list sees one gesture; each is recycled after
		// dispatch.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
