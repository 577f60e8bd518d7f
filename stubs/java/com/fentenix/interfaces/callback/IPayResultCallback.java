// Stand-in for the com.fentenix payment SDK's IPayResultCallback: the outcome of FenteNix.startPay
// (resultCode 0 paid, with the signed result in signvalue; anything else unpaid).
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
