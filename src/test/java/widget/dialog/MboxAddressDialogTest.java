/*
 * Tests three dialogs: the address dialog's linked province, city and district wheels and the
 * names its builder exposes when the confirm button is pressed, a message dialog closed by a touch
 * outside it, and a progress dialog dismissed and cancelled without ever being shown.
 */
package widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.valsafen.db.R;

import widget.cascade.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MboxAddressDialogTest {

	@Test
	public void confirmHandsBackTheProvinceCityAndDistrictTheWheelsShow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MboxAddressDialog.Builder builder = new MboxAddressDialog.Builder(activity);
		final String[] got = new String[1];
		builder.setLeftBtn("取消", null);
		builder.setRightBtn("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The builder's current names are read when the button is clicked, and the test
				// expects them to match what the wheels show.
				got[0] = builder.mCurrentProviceName + builder.mCurrentCityName + builder.mCurrentDistrictName;
			}
		});
		MboxAddressDialog dialog = builder.create();
		dialog.show();

		WheelView province = (WheelView) dialog.findViewById(R.id.id_province);
		WheelView city = (WheelView) dialog.findViewById(R.id.id_city);
		WheelView district = (WheelView) dialog.findViewById(R.id.id_district);
		// a city and district picked under 浙江省 go back to the first ones when the province changes
		province.setCurrentItem(2);
		city.setCurrentItem(2);
		district.setCurrentItem(2);
		// The expected result shows index 3 is 江苏省.
		province.setCurrentItem(3);
		assertEquals(0, city.getCurrentItem());
		assertEquals(0, district.getCurrentItem());
		// Under 江苏省, city 1 and district 3 give 苏州市 and 虎丘区, the names in the expected string.
		city.setCurrentItem(1);
		district.setCurrentItem(3);
		// Pressing the ensure button runs the right button's listener, and the dialog then closes.
		dialog.findViewById(R.id.dialog_ensure).performClick();

		assertEquals("江苏省苏州市虎丘区", got[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aDialogSetToCancelOnTouchOutsideClosesOnATapOutside() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MboxDialog dialog = new MboxDialog.Builder(activity).setTitle("提示").setMessage("确定删除吗？")
				.setLeftBtn("取消", null).setIsCancleOnTouchOutside(true).create();
		dialog.show();

		long t = SystemClock.uptimeMillis();
		// ACTION_OUTSIDE is what a window receives for a touch outside its bounds; with
		// cancel-on-touch-outside set, this closes the dialog.
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aProgressDialogClosedBeforeItShowedClosesQuietly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// dismiss and then cancel on a dialog that was never shown must not throw.
		MboxProgressDialog dialog = new MboxProgressDialog(activity);
		dialog.dismiss();
		dialog.cancel();
		assertFalse(dialog.isShowing());
	}
}
