// Stand-in for the com.fentenix payment SDK's FenteNixOrderUtils: builds the signed order data
// ("transdata=<json>&sign=<base64>&signtype=RSA", SHA1withRSA over the JSON) and checks a signed pay
// result of the same form against the platform's public key.
package com.fentenix.sdk.main;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class FenteNixOrderUtils {

	private static final String ALGORITHM = "SHA1withRSA";

	private final JSONObject order = new JSONObject();

	public void setAppid(String appid) {
		put("appid", appid);
	}

	public void setWaresid(int waresid) {
		put("waresid", waresid);
	}

	public void setCporderid(String cporderid) {
		put("cporderid", cporderid);
	}

	public void setAppuserid(String appuserid) {
		put("appuserid", appuserid);
	}

	public void setPrice(float price) {
		put("price", (double) price);
	}

	public void setWaresname(String waresname) {
		put("waresname", waresname);
	}

	public void setCpprivateinfo(String cpprivateinfo) {
		put("cpprivateinfo", cpprivateinfo);
	}

	public void setNotifyurl(String notifyurl) {
		put("notifyurl", notifyurl);
	}

	/** The signed order data; null when privateKey is not a base64 PKCS#8 RSA key. */
	public String getTransdata(String privateKey) {
		try {
			String transdata = order.toString();
			Signature signer = Signature.getInstance(ALGORITHM);
			signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signer.update(transdata.getBytes(StandardCharsets.UTF_8));
			String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
			return "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8")
					+ "&signtype=RSA";
		} catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	/** True only when signvalue's sign verifies its transdata with pubKey (base64 X.509 RSA key). */
	public static boolean checkPayResult(String signvalue, String pubKey) {
		if (signvalue == null) {
			return false;
		}
		String transdata = null;
		String sign = null;
		try {
			for (String pair : signvalue.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) {
					continue;
				}
				String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				if (pair.startsWith("transdata=")) {
					transdata = value;
				} else if (pair.startsWith("sign=")) {
					sign = value;
				}
			}
			if (transdata == null || sign == null) {
				return false;
			}
			Signature verifier = Signature.getInstance(ALGORITHM);
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(pubKey, Base64.DEFAULT))));
			verifier.update(transdata.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return false;
		}
	}

	private void put(String key, Object value) {
		try {
			order.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
