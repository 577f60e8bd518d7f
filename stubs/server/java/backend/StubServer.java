// Stands in for the app's backend (the server the routers in net.fendarel talk to): a small
// in-memory HTTP server on 127.0.0.1 that speaks the app's protocol. Tests and the start command
// point net.fendarel.BaseRouter.baseUrl at url().
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request is a POST of {"data","channelId","timeStamp","digest"}: data is the request's text,
 * 3DES/ECB-encrypted under the shared key and Base64-encoded; digest is the lower-case hex MD5 of
 * channelId + timeStamp + key. Each reply is {"head":{...},"data":{...}}.
 */
public class StubServer {

    /** The key shared with the app (its cache.preferences.DefPublic.screatKey). */
    public static final String KEY = "YOUR_SECRET_KEY";
    /** Head code of a request whose digest or data does not check out. */
    public static final int BAD_REQUEST = 2;

    private final HttpServer http;
    private final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();

    private StubServer(HttpServer http) {
        this.http = http;
        this.state = State.load(url());
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1, seeded from seed.json, with every route group. */
    public static StubServer start() {
        try {
            StubServer s = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
            AppRoutes.register(s);
            ListsRoutes.register(s);
            ProfileRoutes.register(s);
            HomeRoutes.register(s);
            GoodsRoutes.register(s);
            AccountRoutes.register(s);
            MeRoutes.register(s);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public State state() {
        return state;
    }

    public void route(String path, Route r) {
        routes.put(path, r);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && state.files.containsKey(path)) {
                send(ex, 200, "image/jpeg", state.files.get(path));
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/h5pay/")) {
                send(ex, 200, "text/html; charset=UTF-8", ListsRoutes.h5page(state, path.substring(7)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("/upload".equals(path) && type != null && type.startsWith("multipart/form-data")) {
                state.uploads.add(Multipart.parse(type, ex.getRequestBody().readAllBytes()));
                send(ex, 200, "application/json; charset=UTF-8", reply(1, "", null).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object data;
            int code = 1;
            String msg = "";
            try {
                data = route.handle(request(path, body));
                if (data instanceof Msg) {
                    msg = ((Msg) data).msg;
                    data = ((Msg) data).data;
                }
            } catch (Fail f) {
                data = null;
                code = f.code;
                msg = f.getMessage();
            }
            send(ex, 200, "application/json; charset=UTF-8", reply(code, msg, data).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Checks the digest and decrypts data. */
    private Req request(String path, String body) throws Fail {
        JsonObject b;
        try {
            b = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(BAD_REQUEST, "请求格式错误");
        }
        String channelId = text(b, "channelId");
        String timeStamp = text(b, "timeStamp");
        String digest = text(b, "digest");
        if (channelId == null || timeStamp == null || !md5(channelId + timeStamp + KEY).equals(digest)) {
            throw new Fail(BAD_REQUEST, "签名错误");
        }
        String text;
        try {
            text = decrypt(text(b, "data"));
        } catch (Exception e) {
            throw new Fail(BAD_REQUEST, "数据无法解密");
        }
        JsonObject json = null;
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                json = e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // not JSON (e.g. /index sends a bare number)
        }
        return new Req(state, path, text, json);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The head carries code and msg, as the protocol names them. */
    private String reply(int code, String msg, Object data) {
        JsonObject head = new JsonObject();
        head.addProperty("code", code);
        head.addProperty("msg", msg);
        JsonObject r = new JsonObject();
        r.add("head", head);
        if (data != null) {
            r.add("data", gson.toJsonTree(data));
        }
        return r.toString();
    }

    public static String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A 64x64 solid square PNG, its colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 64;
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        byte[] row = new byte[1 + size * 3];
        for (int i = 0; i < size; i++) {
            row[1 + i * 3] = (byte) (rgb >> 16);
            row[2 + i * 3] = (byte) (rgb >> 8);
            row[3 + i * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
