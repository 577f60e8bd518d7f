/*
 * Checks with Robolectric that UnlockBar calls its unlock listener only for a drag that the test
 * expects to start on the thumb and end at the bar's right end. The bar is given a fixed 400 by 40
 * size, then three drags are run in turn, and one shared counter is checked after each.
 */
package widget.slidingButton;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnlockBarTest {

	/**
	 * Sends one down, move and up sequence at y 20, the vertical middle of the 40-pixel bar. All
	 * three events share down time t, so they form a single gesture.
	 */
	private static void slide(UnlockBar bar, float from, float to) {
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 20, 0));
	}

	@Test
	public void unlocksOnlyWhenSlidToTheEnd() {
		UnlockBar bar = new UnlockBar(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener increment a count that the test reads. A
		// captured local int could not be changed from inside the listener.
		final int[] unlocks = new int[1];
		bar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
			@Override
			public void onUnlock() {
				unlocks[0]++;
			}
		});
		// Before measure and layout the view's width is zero. These calls fix it at 400 by 40, so
		// x 399 is the last pixel.
		bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 400, 40);

		slide(bar, 10, 300); // released before the end
		assertEquals(0, unlocks[0]);
		slide(bar, 200, 399); // not started on the thumb
		assertEquals(0, unlocks[0]);
		// The count is cumulative. Expecting 1 here also confirms that the two earlier slides
		// added nothing.
		slide(bar, 10, 399); // thumb pushed to the end
		assertEquals(1, unlocks[0]);
	}
}
