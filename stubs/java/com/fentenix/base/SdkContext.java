// Stand-in for the com.fentenix statistics SDK's SdkContext: the application context the SDK runs on
// once init has been called.
package com.fentenix.base;

import android.content.Context;

public final class SdkContext {

	private static volatile Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static boolean isInitialized() {
		return context != null;
	}

	public static Context getContext() {
		return context;
	}
}
