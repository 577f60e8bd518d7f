package com.brinetec.android.plugin.keyboard;

import android.view.View;

/**
 * Closes the keyboard, as a touch outside it does.
 */
final class CancelClickHandler implements View.OnClickListener {
   private final CreditKeyboard keyboard;

   CancelClickHandler(CreditKeyboard keyboard) {
       this.keyboard = keyboard;
   }

   @Override
   public void onClick(View v) {
       // The callback is never called here; only the confirm key passes the entry on.
       this.keyboard.dismiss();
   }
}
