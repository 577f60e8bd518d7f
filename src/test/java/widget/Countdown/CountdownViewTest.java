/*
 * Runs a CountdownView on Robolectric's paused main looper, advancing virtual time to check the
 * shown text and that the end listener fires at zero with the object given at registration.
 */
package widget.Countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountdownViewTest {

	@Test
	public void countsDownAndTellsItsEndListenerAtZero() {
		CountdownView cv = new CountdownView(RuntimeEnvironment.getApplication());
		final CountdownView[] ended = new CountdownView[1];
		cv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
			@Override
			public void onEnd(CountdownView v) {
				ended[0] = v;
			}
		}, "row");

		// 62500 ms is 1 min 2 s 500 ms, so the text starts with minutes 01 and seconds 02.
		cv.start(62500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cv.getText().toString().startsWith("01:02:"));

		// After 62000 ms, 500 ms remain, so the listener must not have run; 600 ms more passes
		// zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(62000));
		assertNull(ended[0]);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(cv, ended[0]);
		assertEquals("row", ended[0].getObj());
		assertEquals("00:00:00", cv.getText().toString());
	}
}
