package com.brinetec.android.plugin.keyboard;

import android.view.View;

/**
 * The hide key closes the popup without passing the text on.
 */
final class InvisibleClickHandler implements View.OnClickListener {
	private final HxKeyboardPopup popup;

	InvisibleClickHandler(HxKeyboardPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		// Skips the minLength check and the listener; popup.text is not cleared here.
		popup.dismiss();
	}
}
