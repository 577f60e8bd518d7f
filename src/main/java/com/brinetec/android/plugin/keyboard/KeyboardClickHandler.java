package com.brinetec.android.plugin.keyboard;

import android.view.View;

/**
 * A tap on the expiry text opens the expiry date dialog.
 */
final class KeyboardClickHandler implements View.OnClickListener {
   private final CreditKeyboard keyboard;
   private final KeyboardDialogHelper helper;

   KeyboardClickHandler(CreditKeyboard keyboard, KeyboardDialogHelper helper) {
       this.keyboard = keyboard;
       this.helper = helper;
   }

   @Override
   public void onClick(View v) {
       // A fresh dialog opens at today on every tap, so an earlier pick is not preselected.
       this.helper.show();
   }
}
