// Stand-in for the com.fentenix payment SDK's FenteNix (cashier entry point, not served by any
// registry). No payment app or cashier page is reached, so a payment ends unpaid (cancelled) unless
// a test first calls payNextForTest; the outcome is posted to the main looper as the cashier's is.
package com.fentenix.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fentenix.interfaces.callback.IPayResultCallback;

public class FenteNix {

	private static final int PAY_SUCCESS = 0;
	private static final int PAY_FAIL = 2;
	private static final int PAY_CANCEL = 4;

	private static String appId;
	private static String nextSignvalue;

	public static synchronized void init(Activity activity, int screenType, String appid) {
		appId = appid;
	}

	public static void startPay(Activity activity, String transdata, final IPayResultCallback callback, int payType) {
		final int code;
		final String sign;
		final String info;
		synchronized (FenteNix.class) {
			if (appId == null || TextUtils.isEmpty(transdata)) {
				code = PAY_FAIL;
				sign = null;
				info = appId == null ? "not initialized" : "no order data";
			} else if (nextSignvalue != null) {
				code = PAY_SUCCESS;
				sign = nextSignvalue;
				info = "paid";
			} else {
				code = PAY_CANCEL;
				sign = null;
				info = "payment cancelled";
			}
			if (code != PAY_FAIL) {
				nextSignvalue = null;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(code, sign, info);
			}
		});
	}

	/** Test hook: the next valid startPay answers paid with this signed result. */
	public static synchronized void payNextForTest(String signvalue) {
		nextSignvalue = signvalue;
	}
}
