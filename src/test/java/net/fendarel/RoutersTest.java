/*
 * Tests that three router classes build a RequestBean with a URL and a map body from their
 * arguments, using the Robolectric application as context. The first test sets the static
 * BaseRouter.baseUrl before building, and that value stays set for any later test in the same JVM.
 */
package net.fendarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import net.RequestBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The routers that no screen calls still build signed requests from their arguments. */
@RunWith(RobolectricTestRunner.class)
public class RoutersTest {

    @Test
    public void trainRouterBuildsOnTheServerSetting() {
        // The expected URL below starts with this value, so it must be set before the router is
        // built.
        BaseRouter.baseUrl = "http://127.0.0.1:1";
        RequestBean bean = new trainRouter(RuntimeEnvironment.getApplication()).goGetapptrainlist("2", "1", "10");
        Map<String, String> body = (Map<String, String>) bean.getBody();

        assertEquals("http://127.0.0.1:1/app/getapptrainlist", bean.getUrl());
        assertEquals("2", body.get("classtype"));
        assertEquals("10", body.get("pagesize"));
        // Only the digest's length, 32 characters, is checked, not its value.
        assertEquals(32, body.get("digest").length());
    }

    @Test
    public void infoRouterPutsItsArgumentsInTheBody() {
        RequestBean bean = new infoRouter(RuntimeEnvironment.getApplication()).goGetnewscommendlist("5", "1", "20");
        Map<String, String> body = (Map<String, String>) bean.getBody();

        // The expected URL comes from the router's own constants, so the test follows them rather
        // than a fixed string.
        assertEquals(infoRouter.PREFIX_NEW_URL + infoRouter.getnewscommendlist, bean.getUrl());
        assertEquals("5", body.get("id"));
        assertEquals("20", body.get("pagesize"));
    }

    @Test
    public void userRouterSendsAShortRealNameAndAnEncodedWechatCode() throws Exception {
        userRouter router = new userRouter(RuntimeEnvironment.getApplication());
        // The real name reaches the body only inside the encrypted "data" entry, so the test
        // decrypts it with the router's own decryptData and reads realName from the JSON.
        Map<String, String> body = (Map<String, String>) router.editUserInfo("t", "", "", "", "", "", "张三", "", "").getBody();
        assertEquals("张三", new JSONObject(router.decryptData(body.get("data"))).getString("realName"));

        String url = router.weixinAccessToken("0a1B+c/d=").getUrl();
        // The code's +, / and = must appear percent-encoded as %2B, %2F and %3D, and the & on both
        // sides shows it sits between other query parameters.
        assertTrue(url, url.contains("&code=0a1B%2Bc%2Fd%3D&"));
    }
}
