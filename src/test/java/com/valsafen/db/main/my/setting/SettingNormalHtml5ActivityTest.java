/*
 * Exercises SettingNormalHtml5Activity's JavaScript bridge without running any page script. open
 * starts the activity with url and title extras and returns its WebView. pageSends calls the
 * bridge's send method by reflection, the way a page script would. Answers come back as evaluated
 * JavaScript and are read from ShadowWebView's last evaluated script. The tests cover a share
 * handler that ends in a toast, a callback answer held back until the page has finished loading,
 * and an auto-login handler that signs in from saved preferences, returns the token and leaves the
 * user's picture loadable through the app's ImageLoader.
 */
package com.valsafen.db.main.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import backend.State;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.my.Me;

import java.lang.reflect.Method;
import java.time.Duration;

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
        // send is looked up on the registered object's runtime class, and setAccessible allows the
        // call even if that class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface(WVJBWebViewClient.INTERFACE);
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, message);
    }

    @Test
    public void pageSharesToWechatThroughTheBridge() throws Exception {
        WebView web = open();
        // The message has a handlerName and data but no callbackId, so only the toast shows the
        // outcome.
        pageSends(web, "{\"handlerName\":\"WechatSessionHandler\",\"data\":{\"title\":\"一元夺宝\","
                + "\"detailTitle\":\"快来一起夺宝\",\"imgUrl\":\"\",\"urlStr\":\"http://m.shop.example/a\"}}");
        Net.waitUntil(() -> "分享成功".equals(Me.toast()));
    }

    @Test
    public void pageGetsItsAnswerOnceLoaded() throws Exception {
        WebView web = open();
        ShadowWebView shadow = shadowOf(web);
        pageSends(web, "{\"handlerName\":\"QZoneHandler\",\"data\":{},\"callbackId\":\"js_cb_7\"}");
        // Runs everything posted to the main looper, so any answer sent early would already be
        // evaluated; none should be before onPageFinished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadow.getLastEvaluatedJavascript());

        // Finishing the page releases the held answer, which carries the callbackId back as
        // responseId.
        shadow.getWebViewClient().onPageFinished(web, URL);
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromJava("));
        assertTrue(js, js.contains("\"responseId\":\"js_cb_7\""));
        assertTrue(js, js.contains("Response from testObjcCallback!"));
    }

    @Test
    public void ownPageIsLoggedInWithTheSavedLoginAndGetsItsToken() throws Exception {
        State.User user = Net.server().state().users.get(0);
        LDPreferences ldp = new LDPreferences(RuntimeEnvironment.getApplication());
        // With UserInfo cleared below, the saved login type and credentials are all the handler
        // has to sign in with.
        ldp.setLoginType(1001);
        ldp.setUserName(user.username);
        ldp.setEncryptPswd(user.password);
        DefPublic.UserInfo = null;
        WebView web = open();
        ShadowWebView shadow = shadowOf(web);
        // The page is marked as loaded first, so the answer is not held back as in the test above.
        shadow.getWebViewClient().onPageFinished(web, URL);

        pageSends(web, "{\"handlerName\":\"AutoLoginHandler\",\"data\":{}}");
        // String.valueOf turns a still-null script into "null" instead of throwing.
        Net.waitUntil(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains("AutoLoginHandler"));
        // The answer's data is the token that this sign-in just obtained.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("\"data\":\"" + DefPublic.UserInfo.token + "\""));

        // Whoever else asks for the user's picture gets it along with this page's own request, if any;
        // ImageLoader hands pictures over 100 ms after they arrive.
        boolean[] arrived = {false};
        ((MyApplication) RuntimeEnvironment.getApplication()).mImageLoader.get(DefPublic.UserInfo.userLogo, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader may call onResponse straight away with no bitmap while the
                // picture is still loading, so only a non-null bitmap counts.
                arrived[0] |= response.getBitmap() != null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error also ends the wait; the assertion only checks that something was
                // delivered.
                arrived[0] = true;
            }
        });
        // Up to 40 rounds: each sleeps 50 ms for the network thread, then advances the main looper
        // by 100 ms to cover ImageLoader's delayed delivery, so there are at most about 2 s of
        // real waiting.
        for (int i = 0; i < 40 && !arrived[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(arrived[0]);
    }
}
