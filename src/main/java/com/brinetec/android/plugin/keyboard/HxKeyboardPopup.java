/*
 * Shows a singleton bottom-anchored numeric popup keypad over a text field that can start
 * prefilled. The keypad has digits 0–9, an X key, and back, OK and hide controls. show() builds
 * the popup only when none is open and installs the listener afterwards. The constructor stores
 * the hint, length limits, initial text and flags, then wires the views in setupViews(). Handler
 * objects get this instance and use its package-private fields, such as text, error and listener,
 * and showError() and clearError() let them flag bad input.
 */
package com.brinetec.android.plugin.keyboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brinetec.android.plugin.util.ResourceUtil;

public final class HxKeyboardPopup extends PopupWindow {
	/**
	 * The open popup, or null once dismissed.
	 */
	private static HxKeyboardPopup	instance;

	Context				context;
	EditText				passwordField;
	private View			anchorView;
	
	int minLength;
	int maxLength;
	private String initialText;
	private boolean xKeyDisabled;
	boolean validateInput;
	private String hint;

	private HxKeyboardPopup(View parent, Context activity, String hint, int minLength, int maxLength, String initialText, boolean xKeyDisabled, boolean validateInput) {
		super(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		this.context = activity;
		this.anchorView = parent;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.initialText = initialText;
		this.xKeyDisabled = xKeyDisabled;
		this.validateInput = validateInput;
		this.hint = hint;
		this.setupViews();
	}

	private View findView(String id) {
		return ResourceUtil.findViewByName(this.anchorView, this.context, id);
	}

	public static HxKeyboardPopup show(Context context, View parent, String hint, int minLength, int maxLength, String initialText, boolean xKeyDisabled, boolean validateInput, int orientation, HxKeyboardListener listener) {
		View keyboardView = null;
		if (orientation == 1) {
			keyboardView = ResourceUtil.inflateLayout(context, "brinetec_plugin_hxkeyboard");
		} else {
			keyboardView = ResourceUtil.inflateLayout(context, "brinetec_plugin_hxkeyboard_land");
		}
		if (instance == null) {
			instance = new HxKeyboardPopup(keyboardView, context, hint, minLength, maxLength, initialText, xKeyDisabled, validateInput);
			instance.setBackgroundDrawable(new BitmapDrawable());
			instance.update();
			instance.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// listener is assigned after construction, so it is still null while setupViews()
			// runs; an already open popup keeps its original listener.
			instance.listener = listener;
		}
		return instance;
	}

	private void setupViews() {
		this.passwordField = (EditText)this.findView("brinetec_keyboard_password_hx");
		this.passwordField.setHint(hint);
		this.passwordField.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (initialText != null) {
			this.passwordField.setText(initialText);
			// Puts the cursor after the prefilled text.
			this.passwordField.setSelection(initialText.length());
			// The field initializer for text runs before the constructor body, so this value set
			// from setupViews() is kept and not reset to the empty string.
			this.text =  initialText;
		}
		// One handler serves all ten digit keys and the X key.
		HxDigitClickHandler nHandler = new HxDigitClickHandler(this);
		for(int digit = 0; digit < 10; ++digit) {
			Button button = (Button)this.findView("brinetec_digit_" + digit + "_hx");
			button.setOnClickListener(nHandler);
		}
		Button button = (Button)this.findView("brinetec_digit_x_hx");
		button.setOnClickListener(nHandler);
                
		// Disabling the X key also swaps in a separate drawable; the listener stays attached, but
		// a disabled button does not fire it.
		if (this.xKeyDisabled) {
			button.setEnabled(false);
			button.setBackgroundResource(ResourceUtil.getResourceId(this.context, "brinetec_btnenable", "drawable"));
		}
		
		LinearLayout backButton = (LinearLayout)this.findView("keyboard_back");
		backButton.setOnClickListener(new BackClickHandler(this));
                
		button = (Button)this.findView("brinetec_digit_ok_hx");
		button.setOnClickListener(new OkClickHandler(this));
		
		ImageButton ibtn = (ImageButton)this.findView("keyboard_invisable");
		ibtn.setOnClickListener(new InvisibleClickHandler(this));
	}

	static void showError(HxKeyboardPopup popup, String message) {
		Toast.makeText(popup.context, message, Toast.LENGTH_LONG).show();
		// The red background needs a positive drawable id and a non-null field; the toast and the
		// error flag are set either way.
		int background = ResourceUtil.getResourceId(popup.context, "brinetec_keyboard_red_bg", "drawable");
		if (background > 0 && popup.passwordField != null) {
			popup.passwordField.setBackgroundResource(background);
		}
		popup.error = true;
	}

	/**
	 * Only resets the flag; the field background set by showError() stays as it is.
	 */
	static void clearError(HxKeyboardPopup popup) {
		popup.error = false;
	}

	boolean error;
	HxKeyboardListener listener;
	String text = "";

	@Override
	public final void dismiss() {
		super.dismiss();
		// Clearing the singleton lets the next show() build a new popup with new parameters.
		instance = null;
	}


}
