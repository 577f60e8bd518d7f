package com.brinetec.android.plugin.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;
import com.valsafen.db.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditKeyboardTest {
   private BrinetecPluginLoadingActivity activity;
   private CreditKeyboard keyboard;
   private String[] confirmed;

   @Before
   public void showKeyboard() {
       activity = Robolectric.buildActivity(BrinetecPluginLoadingActivity.class).setup().get();
       // The callback stores all three values, so a null array means it was never called.
       keyboard = CreditKeyboard.show(activity, activity.getWindow().getDecorView(), 0, 0, 1, new KeyboardCallback() {
           @Override
           public void onConfirm(String password, String month, String year) {
               confirmed = new String[]{password, month, year};
           }
       });
   }

   @After
   public void dismiss() {
       keyboard.dismiss();
   }

   private TextView view(int id) {
       return (TextView)keyboard.getContentView().findViewById(id);
   }

   private void click(int id) {
       keyboard.getContentView().findViewById(id).performClick();
   }

   @Test
   public void typesShownDigitsClearsAndConfirmsWithExpiryThroughCallback() {
       Set<String> shown = new HashSet<String>();
       // The digit keys are read by label, not assumed to show their own digit. All ten labels
       // must be distinct.
       for(int id : new int[]{R.id.brinetec_digit_0, R.id.brinetec_digit_1, R.id.brinetec_digit_2, R.id.brinetec_digit_3, R.id.brinetec_digit_4,
               R.id.brinetec_digit_5, R.id.brinetec_digit_6, R.id.brinetec_digit_7, R.id.brinetec_digit_8, R.id.brinetec_digit_9}) {
           shown.add(view(id).getText().toString());
       }
       assertEquals(10, shown.size());

       EditText field = (EditText)view(R.id.brinetec_keyboard_password);
       click(R.id.brinetec_digit_3);
       click(R.id.brinetec_digit_7);
       // The expected text is built from the labels of the two keys pressed, whatever digits they
       // show.
       assertEquals("" + view(R.id.brinetec_digit_3).getText() + view(R.id.brinetec_digit_7).getText(), field.getText().toString());
       click(R.id.brinetec_digit_clear);
       assertEquals("", field.getText().toString());
       // One key after clearing, so the password handed to the callback is that single label.
       click(R.id.brinetec_digit_0);

       click(R.id.brinetec_ckb_vail);
       DatePickerDialog dialog = (DatePickerDialog)ShadowDialog.getLatestDialog();
       // DatePicker months are zero-based, so 4 is May. The label shows month and two-digit year
       // ("05/30"), but the callback gets the full year "2030".
       dialog.updateDate(2030, 4, 1);
       dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
       // Run queued main-thread work so the expiry label is updated before it is read.
       shadowOf(Looper.getMainLooper()).idle();
       assertEquals("05/30", view(R.id.brinetec_ckb_vail).getText().toString());

       // Nothing reaches the callback until confirm is pressed.
       assertNull(confirmed);
       click(R.id.brinetec_confirm_keyboard);
       assertEquals(view(R.id.brinetec_digit_0).getText().toString(), confirmed[0]);
       assertEquals("05", confirmed[1]);
       assertEquals("2030", confirmed[2]);
   }

   @Test
   public void tapOnPasswordFieldTogglesMasking() {
       EditText field = (EditText)view(R.id.brinetec_keyboard_password);
       assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
       // Each tap flips the field between masked and plain text.
       field.performClick();
       assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
       field.performClick();
       assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
   }

   @Test
   public void cancelClosesItAndTheNextShowBuildsANewOne() {
       click(R.id.brinetec_keyborad_cancel);
       assertFalse(keyboard.isShowing());
       // show accepts a null callback. After cancel it builds a new instance, which replaces the
       // field so @After dismisses the one still open.
       CreditKeyboard next = CreditKeyboard.show(activity, activity.getWindow().getDecorView(), 0, 0, 0, null);
       assertNotSame(keyboard, next);
       keyboard = next;
   }
}
