/*
 * Runs RequestManager-built text requests on private Volley queues whose network is a lambda, so
 * each test sets the raw reply or failure without a server. send wraps a given JSON string as an
 * HTTP 200 response. Code 0 calls the code-taking success and stores the upgrade URL, and any
 * other code calls error with the reply's msg and code. Code 403 clears the saved token and shows
 * the sign_error toast without calling either handler method. A socket timeout fails after one
 * attempt.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cache.preferences.LDPreferences;
import cache.preferences.NDPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.fendarel.BaseRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.Net;

/** RequestManager's handling of the reply's head code, over a network that answers a given reply. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private Activity activity;
    private NormalPostRequestTest.Recorder handler;
    private int successCode = -1;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RequestManager.toast is static, so it is cleared to start each test without one left
        // over.
        RequestManager.toast = null;
        // Only the code-taking success is overridden; the first test still waits on response,
        // which is set only by the two-argument success, so both must be reached.
        handler = new NormalPostRequestTest.Recorder() {
            @Override
            public void success(RequestBean bean, String response, int code) {
                successCode = code;
            }
        };
    }

    private void send(String reply) {
        // Every request gets the same 200 reply with a JSON content type; nothing is cached
        // between requests.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse(200,
                reply.getBytes(StandardCharsets.UTF_8), Collections.singletonMap("Content-Type", "application/json; charset=UTF-8"), false));
        // Starting the queue starts its dispatcher threads, so requests run off the test thread
        // and the tests poll for results.
        queue.start();
        IRequestManager manager = RMFactory.produceRequest(RMFactory.TEXT_QEQUEST, activity, handler);
        // This URL is never contacted; the lambda answers instead.
        queue.add(manager.buildRequest(new BaseRouter(activity).buildReqestBean("http://127.0.0.1/any", new HashMap<String, String>())));
    }

    @Test
    public void codeZeroSucceedsAndKeepsTheUpgradeUrl() {
        send("{\"head\":{\"code\":0,\"msg\":\"\",\"url\":\"http://127.0.0.1/app.apk\"}}");
        Net.waitUntil(() -> handler.response != null);

        assertEquals(0, successCode);
        assertEquals("http://127.0.0.1/app.apk", new NDPreferences(activity).getUpgradeUrl());
    }

    @Test
    public void otherCodeIsAnErrorWithItsMessage() {
        send("{\"head\":{\"code\":5,\"msg\":\"余额不足\"}}");
        Net.waitUntil(() -> handler.error != null);

        assertEquals("余额不足", handler.error);
        assertEquals(5, handler.errorCode);
    }

    @Test
    public void signErrorForgetsTheUserAndSaysSo() {
        new LDPreferences(activity).setToken("t");
        send("{\"head\":{\"code\":403,\"msg\":\"\"}}");
        // The 403 path reaches neither handler method, so the test waits on the toast.
        Net.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(com.valsafen.db.R.string.sign_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", new LDPreferences(activity).getToken());
        assertNull(handler.response);
        assertNull(handler.error);
    }

    @Test
    public void aTimeoutIsAnErrorAtOnceWithoutRetrying() {
        AtomicInteger attempts = new AtomicInteger();
        boolean[] failed = {false};
        // Replaces the setUp handler; only a flag is set because the test checks the attempt
        // count, not the message.
        handler = new NormalPostRequestTest.Recorder() {
            @Override
            public void error(RequestBean bean, String error, int code) {
                failed[0] = true;
            }
        };
        // The first call throws a timeout, and any later call throws a different IOException;
        // attempts counts the calls.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork((request, headers) -> {
            throw attempts.incrementAndGet() == 1 ? new SocketTimeoutException() : new IOException("tried again");
        }));
        queue.start();
        queue.add(RMFactory.produceRequest(RMFactory.TEXT_QEQUEST, activity, handler)
                .buildRequest(new BaseRouter(activity).buildReqestBean("http://127.0.0.1/any", new HashMap<String, String>())));
        Net.waitUntil(() -> failed[0]);

        // A single call shows that the request's retry policy allowed no second try after the
        // timeout.
        assertEquals(1, attempts.get());
    }
}
