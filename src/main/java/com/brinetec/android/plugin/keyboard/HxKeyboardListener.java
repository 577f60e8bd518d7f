package com.brinetec.android.plugin.keyboard;

/**
 * Receives the text entered on an HxKeyboardPopup when its OK key is pressed.
 */
public interface HxKeyboardListener {
	/**
	 * Called just before the popup closes; the hide key never calls it.
	 */
	void onOk(String text);
}
