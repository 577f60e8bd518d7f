/*
 * Typed getters and setters over the SharedPreferences file named by SHARE_DEL_ON_LOGOUT. It holds
 * login data (token, uid, names, login type, third-party identity), host and port, and several
 * timestamps. One Editor is created in the constructor and reused; each setter puts one key and
 * commits at once, so the value is on disk when the call returns. Each getter supplies its own
 * default for a missing key. clearLDPreferences empties the whole file, after which getUid returns
 * 0 and the cache classes resolve to directory "0".
 */
package cache.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LDPreferences{
    /**
     * Public and non-final; reassigning it before construction makes new instances read a
     * different file.
     */
    public static String SHARE_DEL_ON_LOGOUT = "share_del_logout";
    private SharedPreferences mPreference;
    private SharedPreferences.Editor mEditor;

    public LDPreferences(Context ctx) {
        mPreference = ctx.getSharedPreferences(SHARE_DEL_ON_LOGOUT, Context.MODE_PRIVATE);
        // Edits on this shared Editor stay buffered until the next commit; each setter commits
        // right after its put, so nothing is left pending between calls.
        mEditor = mPreference.edit();
    }

    //  清除本地优先记录
    public void clearLDPreferences() {
        if (mEditor != null) {
            // Removes every key in this file, token and uid included; the file used by
            // NDPreferences is separate and keeps its values.
            mEditor.clear();
            mEditor.commit();
        }

    }

    //    设置token
    public void setToken(String strToken) {
        mEditor.putString("key_token", strToken);
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        mEditor.commit();
    }
    // 获取Token

    public String getToken() {
        return mPreference.getString("key_token", "");
    }


    //    设置Uid
    public void setUid(int userId) {
        mEditor.putInt("key_UserId", userId);
        mEditor.commit();
    }

    // 获取Uid
    public int getUid() {
        // 0 is returned when no uid was stored; CacheTools and MapCacheFactory then use directory
        // "0".
        return mPreference.getInt("key_UserId", 0);
    }

    //    设置UidStr
    public void setUidStr(String userIdstr) {
        // The string uid is a separate key from the int uid; setting one does not update the
        // other.
        mEditor.putString("key_UserIdstr", userIdstr);
        mEditor.commit();
    }

    // 获取UidStr
    public String getUidStr() {
        return mPreference.getString("key_UserIdstr", "");
    }

    public void setInfoUid(int userinfoid) {
        mEditor.putInt("key_UserInfoId", userinfoid);
        mEditor.commit();
    }

    public int getInfoUid() {
        return mPreference.getInt("key_UserInfoId", 0);
    }

    //    设置用户名
    public void setUserName(String strName) {
        mEditor.putString("key_UserName", strName);
        mEditor.commit();
    }

    // 获取用户名
    public String getUserName() {
        return mPreference.getString("key_UserName", "");
    }

    //    设置密码
    public void setEncryptPswd(String strPswd) {
        // The string is stored exactly as passed; this class applies no encryption itself.
        mEditor.putString("key_UserPswd", strPswd);
        mEditor.commit();
    }

    // 获取密码
    public String getEncryptPswd() {
        return mPreference.getString("key_UserPswd", "");
    }


    //    设置手势密码串
    public void setGestEncryptPswd(String strGestPswd) {
        // The key keyUserGestPswd lacks the underscore used by other keys; keep key strings
        // exactly as written, or stored values stop being found.
        mEditor.putString("keyUserGestPswd", strGestPswd);
        mEditor.commit();
    }

    // 获取手势密码串
    public String getGestEncryptPswd() {
        return mPreference.getString("keyUserGestPswd", "");
    }


    //    设置host
    public void setHost(String host) {
        mEditor.putString("host", host);
        mEditor.commit();
    }

    public void setLoginType(int logintype) {
        mEditor.putInt("logintype", logintype);
        mEditor.commit();
    }

    public int getLoginType() {
        // Falls back to LOGIN_TYPE_FIRST (1001) when unset or after a clear.
        return mPreference.getInt("logintype", DefPublic.LOGIN_TYPE_FIRST);
    }

    public void setOpenID(String openid) {
        mEditor.putString("openid", openid);
        mEditor.commit();
    }

    public String getOpenID() {
        return mPreference.getString("openid", "");
    }

    public void setOpenName(String openname) {
        mEditor.putString("openname", openname);
        mEditor.commit();
    }

    public String getOpenName() {
        return mPreference.getString("openname", "");
    }

    public void setOpenImg(String openImg) {
        mEditor.putString("openImg", openImg);
        mEditor.commit();
    }

    public String getOpenImg() {
        return mPreference.getString("openImg", "");
    }

    public void setAccessToken(String accessToken) {
        mEditor.putString("accessToken", accessToken);
        mEditor.commit();
    }

    public String getAccessToken() {
        return mPreference.getString("accessToken", "");
    }

    public void setAdvertId(int id) {
        mEditor.putInt("AdvertId", id);
        mEditor.commit();
    }

    public int getAdvertId() {
        // -1 means no advert id has been stored.
        return mPreference.getInt("AdvertId", -1);
    }

    public void setOpenSex(int openSex) {
        mEditor.putInt("opensex", openSex);
        mEditor.commit();
    }

    public int getOpenSex() {
        return mPreference.getInt("opensex", 0);
    }

    public String getHost() {
        return mPreference.getString("host", "");

    }

    //    设置port
    public void setPort(int port) {
        mEditor.putInt("port", port);
        mEditor.commit();
    }

    public int getPort() {
        // Defaults to 1001 when no port was stored.
        return mPreference.getInt("port", 1001);
    }

    // 设置NextBpCode
    public void setNextBpCode(String strNextBpCode) {
        mEditor.putString("key_NextBpCode", strNextBpCode);
        mEditor.commit();
    }

    // 获取NextBpCode
    public String getNextBpCode() {
        return mPreference.getString("key_NextBpCode", "");
    }

    public void setDailyLastRefreshTime(long time) {
        mEditor.putLong("daily_last_refresh_time", time);
        mEditor.commit();
    }

    public long getDailyLastRefreshTime() {
        // The time getters in this class return 0L when their key is absent.
        return mPreference.getLong("daily_last_refresh_time", 0L);
    }

    public void setDailyInvoiceTime(long time) {
        mEditor.putLong("daily_invoice_time", time);
        mEditor.commit();
    }

    public long getDailyInvoiceTime() {
        return mPreference.getLong("daily_invoice_time", 0L);
    }

    public void setDailyReportDate(String date) {
        // A date string is kept under the key daily_report_time.
        mEditor.putString("daily_report_time", date);
        mEditor.commit();
    }

    public String getDailyReportDate() {
        return mPreference.getString("daily_report_time", "");
    }

    public void setRecoverTime(long time) {
        mEditor.putLong("recover_time", time);
        mEditor.commit();
    }

    public long getRecoverTime() {
        return mPreference.getLong("recover_time", 0L);
    }

    public void setRecoverCloseTime(long time) {
        mEditor.putLong("recover_closetime", time);
        mEditor.commit();
    }

    public long getRecoverCloseTime() {
        return mPreference.getLong("recover_closetime", 0L);
    }

    public void setNextDayEsmateCreatedTime(long time) {
        mEditor.putLong("next_day_esmate_created_time", time);
        mEditor.commit();
    }

    public long getNextDayEsmateCreatedTime() {
        return mPreference.getLong("next_day_esmate_created_time", 0L);
    }

    public void setUpdateVerTime(long time) {
        mEditor.putLong("update_ver_time", time);
        mEditor.commit();
    }

    public long getUpdateVerTime() {
        return mPreference.getLong("update_ver_time", 0L);
    }

    public void setFirstOpenApp() {
        // Only true is ever written; getFirstOpenApp reports false until this runs once, and again
        // after clearLDPreferences.
        mEditor.putBoolean("first_app", true);
        mEditor.commit();
    }

    public boolean getFirstOpenApp() {
        return mPreference.getBoolean("first_app", false);
    }


}
