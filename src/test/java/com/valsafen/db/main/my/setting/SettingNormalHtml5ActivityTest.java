package com.valsafen.db.main.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valsafen.db.R;
import com.valsafen.db.main.my.Me;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import testutil.Net;
import tool.WVJBWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class SettingNormalHtml5ActivityTest {

    private static final String URL = "http://m.shop.example/h5/about.html";

    private WebView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingNormalHtml5Activity.class)
                .putExtra("url", URL).putExtra("title", "关于夺呗");
        return Robolectric.buildActivity(SettingNormalHtml5Activity.class, intent).setup().get()
                .findViewById(R.id.web_context);
    }

    /** What the page's script does: posts a message to the Java side (on the WebView's own thread). */
    private static void pageSends(WebView web, String message) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(WVJBWebViewClient.INTERFACE);
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, message);
    }

    @Test
    public void pageSharesToWechatThroughTheBridge() throws Exception {
        WebView web = open();
        pageSends(web, "{\"handlerName\":\"WechatSessionHandler\",\"data\":{\"title\":\"一元夺宝\","
                + "\"detailTitle\":\"快来一起夺宝\",\"imgUrl\":\"\",\"urlStr\":\"http://m.shop.example/a\"}}");
        Net.waitUntil(() -> "分享成功".equals(Me.toast()));
    }

    @Test
    public void pageGetsItsAnswerOnceLoaded() throws Exception {
        WebView web = open();
        ShadowWebView shadow = shadowOf(web);
        pageSends(web, "{\"handlerName\":\"QZoneHandler\",\"data\":{},\"callbackId\":\"js_cb_7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadow.getLastEvaluatedJavascript());

        shadow.getWebViewClient().onPageFinished(web, URL);
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromJava("));
        assertTrue(js, js.contains("\"responseId\":\"js_cb_7\""));
        assertTrue(js, js.contains("Response from testObjcCallback!"));
    }
}
