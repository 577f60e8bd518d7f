/*
 * A Volley HurlStack that passes no URL rewriter, so request URLs are used unchanged.
 */
package net;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS请求用的HurlStack，使用系统默认的SSL证书校验
 */
public class HttpsStack extends HurlStack {

    public HttpsStack() {
        super(null, HttpsURLConnection.getDefaultSSLSocketFactory());
    }
}
