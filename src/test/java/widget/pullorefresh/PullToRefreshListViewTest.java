/*
 * Builds a PullToRefreshListView of three rows with a counting refresh listener, then sends real
 * drag gestures through dispatchTouchEvent to check that a pull starts one refresh, that another
 * pull during a refresh is ignored, and that onRefreshComplete makes the next pull count again.
 */
package widget.pullorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	@Test
	public void pullDownShowsItemsAndCallsRefreshListenerOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		final int[] refreshes = {0};
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling lets the list lay out, so its first child exists and shows "a".
		assertEquals("a", ((TextView) view.getRefreshableView().getChildAt(0)).getText().toString());

		// A 300 px downward drag from y 50 is taken as a full pull.
		drag(view, 50, 350);
		assertEquals(1, refreshes[0]);
		// While refreshing, a second pull does not call the listener again.
		drag(view, 50, 350);
		assertEquals(1, refreshes[0]);
		// Ending the refresh and idling lets the view reset before the next pull is counted.
		view.onRefreshComplete();
		shadowOf(Looper.getMainLooper()).idle();
		drag(view, 50, 350);
		assertEquals(2, refreshes[0]);
	}

	/**
	 * A down, ten evenly spaced moves and an up; from 50 to 350 the moves land at 80, 110, ...
	 * 350. Idling afterwards lets any animation or callback run.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		send(view, t, MotionEvent.ACTION_DOWN, fromY);
		for (int i = 1; i <= 10; i++) {
			send(view, t, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
		}
		send(view, t, MotionEvent.ACTION_UP, toY);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(View view, long downTime, int action, float y) {
		// Every event shares one downTime so the view sees one gesture; each is recycled after
		// dispatch.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
