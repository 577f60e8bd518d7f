package com.brinetec.android.plugin.keyboard;

import android.view.View;

/**
 * With validateInput, text shorter than minLength is refused with an error; otherwise the text goes
 * to the listener and the popup closes.
 */
final class OkClickHandler implements View.OnClickListener {
	private final HxKeyboardPopup popup;

	OkClickHandler(HxKeyboardPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		// The length is checked only with validateInput. On an error the popup stays open and the
		// listener is not called.
		if (popup.validateInput && popup.text.length() < popup.minLength) {
			// The message ends with the minLength number.
			HxKeyboardPopup.showError(popup, "\u8bf7\u81f3\u5c11\u8f93\u5165" + popup.minLength + "\u4f4d");
			return;
		}
		if (popup.listener != null) {
			popup.listener.onOk(popup.text);
		}
		// The popup closes even when no listener is set.
		popup.dismiss();
	}
}
