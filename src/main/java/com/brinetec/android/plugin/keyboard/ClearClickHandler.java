/*
 * This is the clear key of a CreditKeyboard. It empties passwordField only and leaves the picked
 * expiry date and the callback untouched.
 */
package com.brinetec.android.plugin.keyboard;

import android.view.View;

/**
 * Empties the password field.
 */
final class ClearClickHandler implements View.OnClickListener {
   private final CreditKeyboard keyboard;

   ClearClickHandler(CreditKeyboard keyboard) {
       this.keyboard = keyboard;
   }

   @Override
   public void onClick(View v) {
       this.keyboard.passwordField.setText("");
   }
}
