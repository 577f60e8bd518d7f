/*
 * This is the backspace key of an HxKeyboardPopup. It shortens the popup's text string by one
 * character and mirrors the result into passwordField.
 */
package com.brinetec.android.plugin.keyboard;

import android.view.View;

/**
 * Deletes the last character of the popup's text.
 */
final class BackClickHandler implements View.OnClickListener {
	private final HxKeyboardPopup popup;

	BackClickHandler(HxKeyboardPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		// Any press clears a shown error first, even when there is nothing left to delete.
		HxKeyboardPopup.clearError(popup);
		if (popup.text.length() == 0) {
			return;
		}
		popup.text = popup.text.substring(0, popup.text.length() - 1);
		popup.passwordField.setText(popup.text);
		// setText puts the cursor at the start, so it is moved back to the end.
		popup.passwordField.setSelection(popup.text.length());
	}
}
