package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.widget.Button;

/**
 * Appends the clicked key's text (a digit or X) to the popup's text, up to maxLength characters.
 */
final class HxDigitClickHandler implements View.OnClickListener {
	private final HxKeyboardPopup popup;

	HxDigitClickHandler(HxKeyboardPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		HxKeyboardPopup.clearError(popup);
		// A key past maxLength is ignored, but it has already cleared any shown error.
		if (popup.text.length() >= popup.maxLength) {
			return;
		}
		// popup.text holds the entry, and the field only mirrors it.
		popup.text = popup.text + ((Button)v).getText();
		popup.passwordField.setText(popup.text);
		popup.passwordField.setSelection(popup.text.length());
	}
}
