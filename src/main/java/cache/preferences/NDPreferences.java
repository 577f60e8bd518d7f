/*
 * Keeps values in the SharedPreferences file named by SHARE_NEVER_DEL, which is separate from the
 * file LDPreferences clears, so these values survive clearLDPreferences. The generic String and
 * int savers commit at once, and the named accessors wrap them with fixed keys and defaults.
 */
package cache.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class NDPreferences{

    public static String SHARE_NEVER_DEL = "share"; // 永久的
    private SharedPreferences mPreference;
    private SharedPreferences.Editor mEditor;

    public NDPreferences(Context ctx) {
        mPreference = ctx.getSharedPreferences(SHARE_NEVER_DEL, Context.MODE_PRIVATE);
        mEditor = mPreference.edit();
    }


    public void saveNdPreFerences(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }


    /**
     * The int overload is chosen by argument type; storing an int and a String under one key makes
     * the matching SharedPreferences getter throw ClassCastException.
     */
    public void saveNdPreFerences(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }


    public void setHttpCode(int codeKey) {
        saveNdPreFerences("http_code", codeKey);
    }

    public int getHttpCode() {
        // 200 is returned when no code was stored.
        return mPreference.getInt("http_code", 200);
    }

    public void setUpgradeUrl(String url) {
        saveNdPreFerences("upgrade_url", url);
    }

    public String getUpgradeUrl() {
        return mPreference.getString("upgrade_url", "");
    }

    public void setBarcodeException(String obj) {
        saveNdPreFerences("barcode_exception", obj);
    }

    public String getBarcodeExption() {
        return mPreference.getString("barcode_exception", "");
    }

}
