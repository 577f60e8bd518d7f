package com.valsafen.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's own receiver type. The screens that create one (loginAct, ValsaFenFragment) register
 * their inline receivers instead and never register this one, so it takes no action.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Ignores every intent it is given.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
