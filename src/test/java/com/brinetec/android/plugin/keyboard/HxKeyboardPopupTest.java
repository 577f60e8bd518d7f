package com.brinetec.android.plugin.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.valsafen.db.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HxKeyboardPopupTest {
	private HxKeyboardPopup popup;
	private String ok;

	/**
	 * Only the length limits vary between tests. Each call builds its own Activity to host the
	 * popup.
	 */
	private void show(int minLength, int maxLength) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		popup = HxKeyboardPopup.show(activity, activity.getWindow().getDecorView(), "ID", minLength, maxLength, null, false, true, 1, new HxKeyboardListener() {
			@Override
			public void onOk(String text) {
				ok = text;
			}
		});
	}

	@After
	public void dismiss() {
		popup.dismiss();
	}

	private void click(int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	private String field() {
		return ((EditText)popup.getContentView().findViewById(R.id.brinetec_keyboard_password_hx)).getText().toString();
	}

	@Test
	public void typesUpToMaxLengthDeletesWithBackAndHandsTextToListenerOnOk() {
		show(2, 3);
		click(R.id.brinetec_digit_1_hx);
		// The x key enters an uppercase "X".
		click(R.id.brinetec_digit_x_hx);
		click(R.id.brinetec_digit_2_hx);
		// The fourth key is ignored because the field is already at maxLength 3.
		click(R.id.brinetec_digit_3_hx);
		assertEquals("1X2", field());
		// Back removes only the last character.
		click(R.id.keyboard_back);
		assertEquals("1X", field());
		// Two characters meet minLength 2, so the text goes to the listener and the popup closes.
		click(R.id.brinetec_digit_ok_hx);
		assertEquals("1X", ok);
		assertFalse(popup.isShowing());
	}

	@Test
	public void okRefusesTextShorterThanMinLength() {
		show(3, 18);
		click(R.id.brinetec_digit_5_hx);
		// One character is below minLength 3. The listener is not called, the popup stays open
		// with its error flag set, and a toast is shown.
		click(R.id.brinetec_digit_ok_hx);
		assertNull(ok);
		assertTrue(popup.isShowing());
		assertTrue(popup.error);
		assertEquals("\u8bf7\u81f3\u5c11\u8f93\u51653\u4f4d", ShadowToast.getTextOfLatestToast());
	}
}
