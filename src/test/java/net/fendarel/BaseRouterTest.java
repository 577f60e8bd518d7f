/*
 * Checks BaseRouter's request signing and data encryption directly, with no activity, since the
 * router is built with null. signValue must add channelId and a digest: the lowercase hex MD5 of
 * channelId, timeStamp and screatKey joined. encryptData's output must decrypt to the same JSON
 * with both StubServer.decrypt and decryptData.
 */
package net.fendarel;

import static org.junit.Assert.assertEquals;

import cache.preferences.DefPublic;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every request rests on: its signature and its 3DES-encrypted data. */
@RunWith(RobolectricTestRunner.class)
public class BaseRouterTest {
    private final BaseRouter router = new BaseRouter(null);

    @Test
    public void digestIsMd5OfChannelTimeAndKey() throws Exception {
        Map<String, String> map = new HashMap<>();
        router.signValue(map);

        // %032x zero-pads to 32 hex digits, so a digest with leading zero bytes still gives the
        // full-length string.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((DefPublic.channelId + map.get("timeStamp") + DefPublic.screatKey).getBytes(StandardCharsets.UTF_8))));
        assertEquals(DefPublic.channelId, map.get("channelId"));
        assertEquals(expected, map.get("digest"));
    }

    @Test
    public void dataDecryptsWithTheServersOwnCodeAndBack() throws Exception {
        // Includes non-ASCII characters, so the round trip also checks the text encoding.
        String json = "{\"loginName\":\"张三\",\"password\":\"123456\"}";
        String sent = router.encryptData(json);

        assertEquals(json, backend.StubServer.decrypt(sent));
        assertEquals(json, router.decryptData(sent));
    }
}
