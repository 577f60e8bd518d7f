package com.brinetec.android.plugin.keyboard;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * A tap on the password field switches between showing the password masked and in plain text.
 */
final class PasswordClickHandler implements View.OnClickListener {
   private final CreditKeyboard keyboard;

   PasswordClickHandler(CreditKeyboard keyboard) {
       this.keyboard = keyboard;
   }

   @Override
   public void onClick(View v) {
       // A null transformation shows plain text, so each tap swaps between masked and plain.
       boolean masked = this.keyboard.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod;
       this.keyboard.passwordField.setTransformationMethod(masked ? null : PasswordTransformationMethod.getInstance());
       // Puts the caret back at the end after the toggle, as the digit keys do.
       this.keyboard.passwordField.setSelection(this.keyboard.passwordField.length());
   }
}
