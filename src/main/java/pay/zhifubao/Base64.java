/*
 * Encodes bytes as a single-line, standard-alphabet Base64 string through android.util.Base64.
 */
package pay.zhifubao;

/**
 * Base64编码（不换行）
 */
public final class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
