/*
 * Builds multipart uploads through BaseRouter and MultipartRequestManager and sends them on the
 * application's Volley queue to the shared server. It then reads back the parts the server
 * recorded in state().uploads. part makes a MultiRequestBody whose type 0 carries a text value and
 * type 1 a file path. The first test checks the order, names and exact bytes of the parts,
 * including a 3000-byte file. The second checks that a path to no file leaves that part out
 * without an error.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import backend.Multipart;

import com.valsafen.db.MyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.MultipartRequestManager.MultiRequestBody;
import net.fendarel.BaseRouter;
import net.fendarel.userRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MultipartRequestManagerTest {

    @Test
    public void uploadReachesTheServerWhole() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts the uploads recorded before this test, so the new upload is found at this index
        // even if other tests uploaded first.
        int before = Net.server().state().uploads.size();
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = new byte[3000];
        // The cast wraps, so values run through all 256 bytes (i = 128 becomes -128); any text
        // re-encoding of the file would change them.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(photo.toPath(), bytes);
        // LinkedHashMap keeps insertion order, which the part order checked below depends on.
        Map<String, MultiRequestBody> body = new LinkedHashMap<>();
        body.put("userId", part(0, "7"));
        body.put("avatar", part(1, photo.getPath()));
        body.put("nickName", part(0, "小明"));
        RequestBean bean = new BaseRouter(activity).buildReqestBean(BaseRouter.baseUrl + userRouter.upload, body);
        NormalPostRequestTest.Recorder handler = new NormalPostRequestTest.Recorder();

        IRequestManager manager = RMFactory.produceRequest(RMFactory.MULTIPART_QEQUEST, activity, handler);
        ((MyApplication) activity.getApplication()).mQueue.add(manager.buildRequest(bean));
        Net.waitUntil(() -> handler.response != null);

        List<Multipart.Part> parts = Net.server().state().uploads.get(before);
        assertEquals("userId", parts.get(0).name);
        assertEquals("7", new String(parts.get(0).content, "UTF-8"));
        // The file part is sent under the name "filename" rather than its map key "avatar", and
        // carries the file's own name.
        assertEquals("filename", parts.get(1).name);
        assertEquals(photo.getName(), parts.get(1).filename);
        assertArrayEquals(bytes, parts.get(1).content);
        assertEquals("小明", new String(parts.get(2).content, "UTF-8"));
    }

    @Test
    public void missingFileIsLeftOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int before = Net.server().state().uploads.size();
        Map<String, MultiRequestBody> body = new LinkedHashMap<>();
        body.put("userId", part(0, "7"));
        body.put("avatar", part(1, "/no/such/file.jpg"));
        NormalPostRequestTest.Recorder handler = new NormalPostRequestTest.Recorder();

        ((MyApplication) activity.getApplication()).mQueue.add(new MultipartRequestManager(activity, handler)
                .buildRequest(new BaseRouter(activity).buildReqestBean(BaseRouter.baseUrl + userRouter.upload, body)));
        Net.waitUntil(() -> handler.response != null);

        // Only the userId part reaches the server; the nonexistent path is dropped instead of
        // failing the request.
        assertEquals(1, Net.server().state().uploads.get(before).size());
        assertNull(handler.error);
    }

    /**
     * type and value are stored unchanged; setBoby holds either the text or the file path,
     * depending on type.
     */
    private static MultiRequestBody part(int type, String value) {
        MultiRequestBody b = new MultiRequestBody();
        b.setType(type);
        b.setBoby(value);
        return b;
    }
}
