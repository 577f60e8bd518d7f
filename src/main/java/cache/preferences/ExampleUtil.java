/*
 * Trims before measuring, so null, "" and "   " all count as empty.
 */
package cache.preferences;

/**
 * 推送消息用的小工具
 */
public class ExampleUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
