package widget.cascade.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import widget.cascade.wheel.adapters.ArrayWheelAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

	@Test
	public void draggingUpTwoItemsMakesTheThirdCurrentAndTellsTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		WheelView wheel = new WheelView(app);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(app, new String[] { "a", "b", "c", "d", "e", "f" }));
		final List<int[]> changes = new ArrayList<int[]>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(new int[] { oldValue, newValue });
			}
		});
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		int itemHeight = wheel.getMeasuredHeight() / 5;

		// a slow drag (no fling) moving the items up by 2.3 items
		float y = wheel.getMeasuredHeight() - 10;
		float to = y - itemHeight * 2.3f;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 150, to, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 150, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		assertEquals(2, wheel.getCurrentItem());
		assertEquals(1, changes.size());
		assertEquals(0, changes.get(0)[0]);
		assertEquals(2, changes.get(0)[1]);
	}
}
