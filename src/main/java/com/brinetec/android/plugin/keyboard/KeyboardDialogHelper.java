package com.brinetec.android.plugin.keyboard;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Expiry date picker used from API 11 up: a date dialog that starts at today and offers no past
 * dates; the picked month and year go to the keyboard and are shown as MM/yy in its expiry text.
 */
final class KeyboardDialogHelper implements DatePickerDialog.OnDateSetListener {
   private final CreditKeyboard keyboard;

   KeyboardDialogHelper(CreditKeyboard keyboard) {
       this.keyboard = keyboard;
   }

   void show() {
       Calendar now = Calendar.getInstance();
       DatePickerDialog dialog = new DatePickerDialog(this.keyboard.activity, this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
       // Only past dates are blocked, so today can be picked. The picked day is dropped later;
       // only month and year are kept.
       dialog.getDatePicker().setMinDate(now.getTimeInMillis());
       dialog.show();
   }

   @Override
   public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
       this.keyboard.selectedYear = String.valueOf(year);
       // DatePicker months are 0-based, so 2 (March) becomes "03".
       this.keyboard.selectedMonth = String.format("%02d", month + 1);
       this.keyboard.validSelected = true;
       // Shown as MM/yy, so March 2025 gives "03/25".
       this.keyboard.validText.setText(this.keyboard.selectedMonth + "/" + this.keyboard.selectedYear.substring(2));
   }
}
