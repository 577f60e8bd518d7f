/*
 * A symmetric encrypt and decrypt pair: encrypt turns UTF-8 text into a Base64 string, and decrypt
 * reverses it. Both build the key from the key string in the same way, so text round-trips only
 * when the same key string is used.
 */
package tool;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加解密，密文用Base64(不换行)表示。
 * 密钥取UTF-8字节，不足24字节补0，超出截断。
 */
public class ThreeDESUtil {

    private static SecretKeySpec key(String key) throws Exception {
        // Arrays.copyOf pads or truncates to 24 bytes; for example, a 16-byte key becomes those 16
        // bytes followed by 8 zero bytes.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 24), "DESede");
    }

    public static String encryptThreeDESECB(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(key));
        return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptThreeDESECB(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(key));
        return new String(cipher.doFinal(Base64.decode(src, Base64.NO_WRAP)), "UTF-8");
    }
}
