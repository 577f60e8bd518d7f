package com.valsafen.db.main.my.MyBalance;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

/**
 * Loads the WebView's http(s) requests itself, trusting only the certificate in
 * TrustedServerCertificates. A host whose certificate fails that check, or that is asked over
 * plain http (no certificate to check), is not loaded and is reported through
 * LoadedListener.PinningPreventedLoading; a finished page through LoadedListener.Loaded. Requests
 * are intercepted on the WebView's background thread.
 */
public class SslPinningWebViewClient extends WebViewClient {

	private final LoadedListener listener;
	private final SSLContext sslContext;

	public SslPinningWebViewClient(LoadedListener listener) {
		this.listener = listener;
		try {
			byte[] der = Base64.decode(TrustedServerCertificates.INFO_SUPPORT_COM, Base64.DEFAULT);
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null gives an empty key store, so the one certificate added next is the
			// only one trusted.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trusted", CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der)));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);
		} catch (GeneralSecurityException | IOException e) {
			// A certificate or key store that cannot be built stops construction, because no
			// request could be checked without it.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// Plain http has no certificate to check, so it is refused and reported the same way as a
		// failed check.
		if ("http".equals(scheme)) {
			listener.PinningPreventedLoading(uri.getHost());
			return empty();
		}
		if (!"https".equals(scheme)) {
			// Returning null lets the WebView load other schemes itself, without this check.
			return null;
		}
		try {
			HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
			conn.setSSLSocketFactory(sslContext.getSocketFactory());
			InputStream in = conn.getInputStream();
			// "text/html; charset=utf-8" gives the mime type and the encoding
			String type = conn.getContentType() == null ? "text/html" : conn.getContentType();
			// For example, "text/html; charset=gbk" gives "text/html" and "gbk". Without a
			// charset, the encoding falls back to utf-8.
			String[] parts = type.split(";\\s*charset=");
			return new WebResourceResponse(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "utf-8", in);
		} catch (SSLException e) {
			listener.PinningPreventedLoading(uri.getHost());
			return empty();
		} catch (IOException e) {
			// Other network failures give an empty page and are not reported.
			return empty();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// This is also called for pages that came back empty.
		listener.Loaded(url);
	}

	private static WebResourceResponse empty() {
		return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
	}
}
