package com.brinetec.android.plugin.keyboard;

import android.view.View;

/**
 * Hands the entered password and the picked expiry date to the keyboard's callback; the keyboard
 * stays open, so the caller can answer with showMessage() or dismiss() it.
 */
final class ConfirmClickHandler implements View.OnClickListener {
   private final CreditKeyboard keyboard;

   ConfirmClickHandler(CreditKeyboard keyboard) {
       this.keyboard = keyboard;
   }

   @Override
   public void onClick(View v) {
       // With no callback set, the tap does nothing. validSelected is not checked, so confirm
       // works before a date is picked.
       if(this.keyboard.callback != null) {
           this.keyboard.callback.onConfirm(this.keyboard.passwordField.getText().toString(), this.keyboard.selectedMonth, this.keyboard.selectedYear);
       }
   }
}
