/*
 * Sends router-built requests through NormalPostRequest on the application's Volley queue to the
 * test server and checks what reaches a NetHandler. Recorder keeps the last success body and the
 * last error text and code, and the other net tests reuse it. The cases are a reply decoded into
 * its model, a rejected login whose head code is reported as an error, and a stale token. The
 * stale token makes the request log in again from saved preferences and then repeat the request.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import Model.duobao.initAdvInfo;

import android.app.Activity;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.android.volley.RequestQueue;
import com.valsafen.db.MyApplication;

import net.fendarel.mainRouter;
import net.fendarel.userRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;
import tool.GsonUtils;

/** A router's request through NormalPostRequest to the backend stand-in and back to a NetHandler. */
@RunWith(RobolectricTestRunner.class)
public class NormalPostRequestTest {
    private Activity activity;
    private RequestQueue queue;

    /** Records what reached the handler. */
    static class Recorder extends NetHandler {
        /**
         * Each stays null until its callback runs; the tests poll it with Net.waitUntil.
         */
        String response, error;
        int errorCode;

        @Override
        public void success(RequestBean bean, String response) {
            this.response = response;
        }

        @Override
        public void error(RequestBean bean, String error, int code) {
            this.error = error;
            this.errorCode = code;
        }
    }

    @Before
    public void setUp() {
        Net.server();
        // No logged-in user, so requests start without one.
        DefPublic.UserInfo = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        queue = ((MyApplication) activity.getApplication()).mQueue;
    }

    @Test
    public void replyIsDecodedIntoItsModel() {
        Recorder handler = new Recorder();
        queue.add(new NormalPostRequest(new mainRouter(activity).initAdvInfo(1), handler).getReq());
        Net.waitUntil(() -> handler.response != null);

        initAdvInfo adv = GsonUtils.gsonElement2Bean(handler.response, "data", initAdvInfo.class);
        assertNotNull(adv.picUrl);
        // The picture URL begins with the server's own base URL.
        assertEquals(Net.server().url(), adv.picUrl.substring(0, Net.server().url().length()));
    }

    @Test
    public void headCodeOtherThanOneReachesError() {
        Recorder handler = new Recorder();
        queue.add(new NormalPostRequest(new userRouter(activity).userLogin("demo", "wrong"), handler).getReq());
        Net.waitUntil(() -> handler.error != null);

        assertNull(handler.response);
        // error receives the server's head code, here the wrong-login code.
        assertEquals(backend.AppRoutes.WRONG_LOGIN, handler.errorCode);
    }

    @Test
    public void staleTokenLogsInAgainAndReplaysTheRequest() {
        LDPreferences ldp = new LDPreferences(activity);
        // With no user logged in, the saved login type and credentials are what the new login has
        // to use.
        ldp.setLoginType(DefPublic.LOGIN_TYPE_FIRST);
        ldp.setUserName("demo");
        ldp.setEncryptPswd("123456");
        Recorder handler = new Recorder();
        queue.add(new NormalPostRequest(new userRouter(activity).keepToken("stale"), handler).getReq());
        Net.waitUntil(() -> handler.response != null);

        assertNull(handler.error);
        // UserInfo is set by the new login, which has to finish before the repeated request can
        // succeed.
        assertNotNull(DefPublic.UserInfo.token);
    }
}
