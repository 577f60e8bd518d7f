/*
 * Shows a singleton bottom-anchored popup keypad for card entry, and its ten digit keys get a
 * freshly shuffled order each time the popup is built. show() inflates the portrait or landscape
 * layout and constructs the popup only when none is open. The constructor then wires every key,
 * the password field, the confirm and cancel controls and the expiry-date input through
 * setupKeys(). Expiry entry uses two spinners below API 11 and a clickable text view otherwise.
 * Click handlers receive this instance and read its package-private fields, and dismiss() clears
 * the static instance so the next show() builds a fresh, reshuffled keyboard.
 */
package com.brinetec.android.plugin.keyboard;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.android.plugin.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public final class CreditKeyboard extends PopupWindow {
   /**
    * The one open keyboard; it is set in show() when the popup is built and cleared by dismiss().
    */
   private static CreditKeyboard instance;
   BrinetecPluginLoadingActivity activity;
   KeyboardCallback callback;
   EditText passwordField;
   LinearLayout keyboardLayout;
   TextView validText;
   private LinearLayout spinnerLayout;
   LinearLayout validBackground;
   boolean validSelected;
   Calendar calendar;
   String selectedMonth;
   String selectedYear;
   /**
    * Spinner item lists, filled only on the pre-API-11 path of setupKeys(); monthsFromCurrent
    * starts at the current month while monthsFull always covers all twelve.
    */
   private List years = new ArrayList();
   List monthsFull = new ArrayList();
   List monthsFromCurrent = new ArrayList();
   private View anchorView;
   int offsetX = 0;
   int offsetY = 0;
   /**
    * One listener instance is shared by all ten digit buttons.
    */
   private View.OnClickListener digitClickListener = new DigitClickHandler(this);
   private Button confirmButton;
   private int orientation;
   KeyboardListener keyboardListener;

   /**
    * Looks a view up by resource name inside the inflated keyboard layout held in anchorView.
    */
   private View findView(String id) {
       return ResourceUtil.findViewByName(this.anchorView, this.activity, id);
   }

   private CreditKeyboard(BrinetecPluginLoadingActivity activity, View view, int offsetY, int offsetX, int orientation, KeyboardCallback cb) {
       super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
       this.activity = activity;
       this.anchorView = view;
       this.orientation = orientation;
       this.offsetX = offsetX;
       this.offsetY = offsetY;
       this.callback = cb;
       this.setupKeys();
   }

   /**
    * Returns the field's current text with the sequence appended and leaves the field itself
    * unchanged.
    */
   static String appendInput(CreditKeyboard keyboard, CharSequence sequence) {
       return new StringBuilder(keyboard.passwordField.getText()).append(sequence).toString();
   }

   private void setupKeys() {
       int i;
       ((LinearLayout)this.findView("brinetec_digit_clear")).setOnClickListener(new ClearClickHandler(this));
       int[] digits = new int[10];
       int[] temp = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
       Random random = new Random();

       // shuffle the digits so the key layout differs each time
       for(i = 0; i < temp.length; ++i) {
           // Partial Fisher–Yates shuffle: j is drawn from the still-unused front of temp, and the
           // slot it empties is refilled with the last unused value. If i = 0 draws j = 3,
           // digits[0] becomes 3 and temp[3] takes temp[9] = 9, so the next draw from 0..8 can
           // still reach 9 but never 3 again; the result is a permutation of 0–9.
           int j = random.nextInt(temp.length - i);
           digits[i] = temp[j];
           temp[j] = temp[temp.length - 1 - i];
       }

       Button button;
       // Button "brinetec_digit_i" shows the shuffled digits[i], not i, so click handling has to
       // read the button text.
       for(i = 0; i <= 9; ++i) {
           button = (Button)this.findView("brinetec_digit_" + i);
           button.setOnClickListener(this.digitClickListener);
           button.setText(String.valueOf(digits[i]));
       }

       i = ResourceUtil.getResourceId(this.activity, "brinetec_keyboard_editText", "id");
       int j = ResourceUtil.getResourceId(this.activity, "brinetec_ckb_vailbg", "id");
       this.keyboardLayout = (LinearLayout)this.anchorView.findViewById(i);
       this.validBackground = (LinearLayout)this.anchorView.findViewById(j);
       i = ResourceUtil.getResourceId(this.activity, "brinetec_keyborad_cancel", "id");
       // The cancel listener is attached only when the lookup returns a non-zero id; the other
       // lookups in this method have no such guard.
       if(i != 0) {
           this.anchorView.findViewById(i).setOnClickListener(new CancelClickHandler(this));
       }

       i = ResourceUtil.getResourceId(this.activity, "brinetec_plugin_ckb_spinnerlayout", "id");
       this.spinnerLayout = (LinearLayout)this.anchorView.findViewById(i);
       i = ResourceUtil.getResourceId(this.activity, "brinetec_ckb_vail", "id");
       this.validText = (TextView)this.anchorView.findViewById(i);
       // Build.VERSION.SDK is the API level as a string. Below HONEYCOMB (API 11) the layout shows
       // the two spinners; otherwise it shows the tappable validity text.
       int sdk = Integer.valueOf(Build.VERSION.SDK).intValue();
       if(sdk < Build.VERSION_CODES.HONEYCOMB) {
           this.spinnerLayout.setVisibility(View.VISIBLE);
           this.validText.setVisibility(View.GONE);
           i = ResourceUtil.getResourceId(this.activity, "brinetec_cqpAuth_month_edit", "id");
           j = ResourceUtil.getResourceId(this.activity, "brinetec_cqpAuth_year_edit", "id");
           Spinner monthChooser = (Spinner)this.anchorView.findViewById(i);
           Spinner yearChooser = (Spinner)this.anchorView.findViewById(j);
           this.calendar = Calendar.getInstance();
           j = this.calendar.get(Calendar.MONTH) + 1;
           int currentYear = this.calendar.get(Calendar.YEAR);

           // Twenty-one year entries run from the current year through twenty years later, each
           // with a suffix character.
           for(i = currentYear; i <= currentYear + 20; ++i) {
               this.years.add(" " + i + "\u5e74");
           }

           // Calendar.MONTH is zero-based, hence the +1 above; in March this loop adds 3 through
           // 12, ten entries.
           for(i = j; i <= 12; ++i) {
               this.monthsFromCurrent.add(" " + i + "\u6708");
           }

           for(i = 1; i <= 12; ++i) {
               this.monthsFull.add(" " + i + "\u6708");
           }

           ArrayAdapter adapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, this.years);
           adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
           yearChooser.setAdapter(adapter);
           // Only the year spinner gets an adapter here; the month spinner is handed to the year
           // selection handler instead.
           yearChooser.setOnItemSelectedListener(new SpinnerSelectHandler(this, adapter, monthChooser));
       } else {
           this.spinnerLayout.setVisibility(View.GONE);
           this.validText.setVisibility(View.VISIBLE);
           KeyboardDialogHelper helper = new KeyboardDialogHelper(this);
           this.validText.setOnClickListener(new KeyboardClickHandler(this, helper));
       }

       this.passwordField = (EditText)this.findView("brinetec_keyboard_password");
       this.passwordField.setTextColor(Color.BLACK);
       this.passwordField.setOnClickListener(new PasswordClickHandler(this));
       this.confirmButton = (Button)this.findView("brinetec_confirm_keyboard");
       this.confirmButton.setOnClickListener(new ConfirmClickHandler(this));
   }

   public static CreditKeyboard show(BrinetecPluginLoadingActivity activity, View parent, int offsetX, int offsetY, int orientation, KeyboardCallback cb) {
       // Orientation 1 selects the portrait layout; any other value selects the landscape one.
       View keyboardView = orientation == 1?ResourceUtil.inflateLayout(activity, "brinetec_plugin_credit_keyboard"):ResourceUtil.inflateLayout(activity, "brinetec_plugin_credit_keyboard_land");
       // When a keyboard is already open, the view just inflated is discarded and the existing
       // instance is returned unchanged, with its old callback.
       if(instance == null) {
           instance = new CreditKeyboard(activity, keyboardView, offsetX, offsetY, orientation, cb);
           instance.setBackgroundDrawable(new BitmapDrawable());
           instance.update();
           instance.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
           instance.callback = cb;
       }

       return instance;
   }

   public final void showMessage(String s, String animName) {
       int anim = ResourceUtil.getResourceId(this.activity, animName, "drawable");
       // The background change needs a positive drawable id and a found keyboard layout, but the
       // toast is shown in every case.
       if(anim > 0 && this.keyboardLayout != null) {
           this.keyboardLayout.setBackgroundResource(anim);
       }

       Toast.makeText(this.activity, s, Toast.LENGTH_LONG).show();
   }

   @Override
   public final void dismiss() {
       // Clearing the singleton lets the next show() construct, and reshuffle, a new keyboard.
       super.dismiss();
       instance = null;
   }
}
