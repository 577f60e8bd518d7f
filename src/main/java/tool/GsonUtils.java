/*
 * Converts JSON text to objects with one shared Gson instance, returning null instead of throwing
 * on any runtime parse failure.
 */
package tool;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * JSON转对象
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    /**
     * 整段JSON转成对象，失败时为null
     */
    public static <T> T gson2Bean(String json, Class<T> cls) {
        try {
            // Gson also returns null here for null or empty input.
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 取JSON对象里名为element的成员转成对象；没有这个成员、它为null或解析失败时为null
     */
    public static <T> T gsonElement2Bean(String json, String element, Class<T> cls) {
        try {
            // A top-level array or primitive makes getAsJsonObject throw IllegalStateException,
            // which the catch turns into null.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            JsonElement item = obj.get(element);
            if (item == null || item.isJsonNull()) {
                return null;
            }
            return gson.fromJson(item, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
