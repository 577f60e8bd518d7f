// Part of the stand-in for the app's backend (see StubServer): one decrypted request.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Req {
    /** Head code the app treats as a stale token (it logs in again and resends). */
    public static final int STALE_TOKEN = 21;

    public final State state;
    public final String path;
    /** The decrypted text of the request's "data". */
    public final String text;
    /** That text as a JSON object, or null when it is not one. */
    public final JsonObject json;

    Req(State state, String path, String text, JsonObject json) {
        this.state = state;
        this.path = path;
        this.text = text;
        this.json = json;
    }

    /** The string value of key, or null when absent. */
    public String str(String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The int value of key, or def when absent. */
    public int num(String key, int def) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    /** The user logged in under the request's "token"; a missing or unknown token fails with 21. */
    public State.User user() throws Fail {
        String token = str("token");
        State.User u = token == null ? null : state.tokens.get(token);
        if (u == null) {
            throw new Fail(STALE_TOKEN, "登录已失效，请重新登录");
        }
        return u;
    }
}
