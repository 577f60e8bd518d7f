package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.widget.Button;

/**
 * Appends the clicked key's text (the shuffled digit it shows) to the password field.
 */
final class DigitClickHandler implements View.OnClickListener {
   private final CreditKeyboard keyboard;

   DigitClickHandler(CreditKeyboard keyboard) {
       this.keyboard = keyboard;
   }

   @Override
   public void onClick(View v) {
       // The key's text is read at tap time, so the digit it shows is the one appended.
       String text = CreditKeyboard.appendInput(this.keyboard, ((Button)v).getText());
       this.keyboard.passwordField.setText(text);
       // Keeps the caret at the end after each digit.
       this.keyboard.passwordField.setSelection(text.length());
   }
}
