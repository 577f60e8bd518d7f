package com.brinetec.android.plugin.keyboard;

/**
 * Receives what was entered on a CreditKeyboard when its confirm key is pressed.
 */
public interface KeyboardCallback {
   /** month ("01".."12") and year ("2025") are null while no expiry date has been picked. */
   void onConfirm(String password, String month, String year);
}
