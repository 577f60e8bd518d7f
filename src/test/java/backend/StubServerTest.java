package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Model.my.userLogin;

import android.app.Application;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.Net;
import tool.GsonUtils;

/** The stand-in answers requests as the app's own routers encrypt and sign them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {
    private StubServer server;
    private RequestQueue queue;
    private String response;
    private Integer errorCode;

    @Before
    public void setUp() {
        server = Net.server();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        queue.stop();
    }

    @Test
    public void loginGivesATokenThatStaysValid() {
        userRouter router = new userRouter(RuntimeEnvironment.getApplication());
        send(router.userLogin("demo", "123456"));
        userLogin login = GsonUtils.gsonElement2Bean(response, "data", userLogin.class);
        assertNotNull(login.token);
        assertTrue(server.state().tokens.containsKey(login.token));

        send(router.keepToken(login.token));
        assertNotNull(response);
        send(router.keepToken("unknown"));
        assertEquals(Integer.valueOf(21), errorCode);
    }

    @Test
    public void wrongPasswordIsRefused() {
        send(new userRouter(RuntimeEnvironment.getApplication()).userLogin("demo", "wrong"));
        assertEquals(Integer.valueOf(AppRoutes.WRONG_LOGIN), errorCode);
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() {
        String key = DefPublic.screatKey;
        DefPublic.screatKey = "OTHER_KEY";
        try {
            send(new userRouter(RuntimeEnvironment.getApplication()).userLogin("demo", "123456"));
        } finally {
            DefPublic.screatKey = key;
        }
        assertEquals(Integer.valueOf(StubServer.BAD_REQUEST), errorCode);
    }

    private void send(RequestBean bean) {
        response = null;
        errorCode = null;
        queue.add(new NormalPostRequest(bean, new NetHandler() {
            @Override
            public void success(RequestBean bean, String r) {
                response = r;
            }

            @Override
            public void error(RequestBean bean, String error, int code) {
                errorCode = code;
            }
        }).getReq());
        Net.waitUntil(() -> response != null || errorCode != null);
    }
}
