/*
 * Drives IppWeiXing payments under Robolectric and records each callback as a string in results,
 * so a test can assert which callback ran and with what code. Outcomes arrive on the main looper,
 * so each test idles it after pay. The second test queues a result signed with an unrelated RSA
 * key through FenteNix.payNextForTest before paying.
 */
package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.fentenix.sdk.main.FenteNix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IppWeiXingTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	private final List<String> results = new ArrayList<String>();

	/**
	 * setup() takes the activity through its start so pay has a live Activity; success calls
	 * become "paid:code:flag" and errors "err:code".
	 */
	private IppWeiXing newPay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		return new IppWeiXing(activity, new IppWeiXing.IippCallback() {
			@Override
			public void callback(int resultCode, String signvalue, String resultInfo, boolean paySuccess) {
				results.add("paid:" + resultCode + ":" + paySuccess);
			}

			@Override
			public void ErrCallback(int resultCode, String signvalue, String resultInfo) {
				results.add("err:" + resultCode);
			}
		});
	}

	@Test
	public void paymentLeftUnpaidGoesToErrCallback() {
		newPay().pay("T1001", "3001", 403);
		// Callbacks and the toast come through the main looper, so it is idled before asserting.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, results.size());
		// Any error code other than 0 passes; only the err prefix is fixed.
		assertTrue(results.get(0), results.get(0).startsWith("err:") && !results.get(0).equals("err:0"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("payfail"));
	}

	@Test
	public void paidResultNotSignedWithThePlatformKeyIsNotTakenAsPaid() throws Exception {
		// A fresh key pair that is not the platform's, so the signature on the result cannot
		// verify.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair otherKey = gen.generateKeyPair();
		String transdata = "{\"transid\":\"T1001\",\"result\":0}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(otherKey.getPrivate());
		signer.update(transdata.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 signature on one line before it is URL-encoded into the queued
		// result.
		String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		FenteNix.payNextForTest("transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
				+ URLEncoder.encode(sign, "UTF-8") + "&signtype=RSA");

		newPay().pay("T1001", "3001", 403);
		shadowOf(Looper.getMainLooper()).idle();

		// Result 0 still reaches callback, but with paySuccess false because the signature check
		// fails.
		assertEquals("[paid:0:false]", results.toString());
		assertEquals("支付成功但验证签失败", ShadowToast.getTextOfLatestToast());
	}
}
