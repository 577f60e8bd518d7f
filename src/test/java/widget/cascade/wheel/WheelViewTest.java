/*
 * Lays out a WheelView of six string items in a frame 300 px wide, drives it with touch events
 * sent straight to onTouchEvent, and checks the current item on release and again after the
 * settling scroll, while a changing listener records each change as "old>new".
 */
package widget.cascade.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import widget.cascade.wheel.adapters.ArrayWheelAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

	@Test
	public void draggingMovesTheCurrentItemAndReleaseSettlesOnTheNearestOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[] { "a", "b", "c", "d", "e", "f" }));
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.addView(wheel, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		// A fifth of the wheel's height is taken as one item's height, the unit the drag below is
		// measured in.
		int itemHeight = wheel.getHeight() / 5;

		// a slow drag (no fling) moving the items up by 2.6 items, then release
		float y = wheel.getHeight() - 10;
		// Trace: the drag passes 2.6 items, so on release the current item is 2, and settling then
		// rounds the remaining 0.6 up to item 3.
		float to = y - itemHeight * 2.6f;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0));
		// Event times 1000 ms apart make the drag slow, so release starts no fling.
		wheel.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 150, to, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 150, to, 0));
		assertEquals(2, wheel.getCurrentItem());

		// One second of virtual time lets the settling scroll finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(3, wheel.getCurrentItem());
		// 0>2 comes from the drag and 2>3 from settling.
		assertEquals("[0>2, 2>3]", changes.toString());
	}
}
