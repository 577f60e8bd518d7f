/*
 * Static helpers with no shared state of their own. They cover a custom toast, dp conversion and
 * starting an activity; wrappers that build a new BaseRouter for each encrypt, decrypt, sign or
 * request-building call; and time differences between server timestamps and the local clock. The
 * device and network queries return an empty string, "none" or 0 instead of throwing when data is
 * missing.
 */
package tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import net.RequestBean;
import net.fendarel.BaseRouter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具方法
 */
public class Tools {

    /**
     * 服务器时间的格式
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 带图标的提示
     */
    public static void myToast(Context context, int iconId, String text, int duration) {
        // The toast's look is built in code: a horizontal row with the icon, then white text on a
        // translucent black background, shown at the screen center; the padding values are raw
        // pixels, not dp.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xCC000000);
        layout.setPadding(24, 16, 24, 16);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        layout.addView(icon);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        textView.setPadding(16, 0, 0, 0);
        layout.addView(textView);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * dp换算成像素
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, which truncates to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 带参数跳转到另一个界面
     */
    public static void refreshTo(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 从已加密的请求体里读回一个数值参数，没有时为0
     */
    public static long decryptUrlLong(Map<String, String> body, String key) {
        try {
            // Takes the "data" entry of the body, decrypts it through decryptData and looks up key
            // in the resulting JSON; optLong gives 0 for a missing or non-numeric value, and
            // malformed JSON also yields 0.
            return new JSONObject(decryptData(body.get("data"))).optLong(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static String encryptData(String json) {
        // Each call builds a new BaseRouter with a null Context and delegates to it; no router
        // instance is reused between calls.
        return new BaseRouter(null).encryptData(json);
    }

    public static String decryptData(String json) {
        return new BaseRouter(null).decryptData(json);
    }

    public static String signValue(Map<String, String> map) {
        return new BaseRouter(null).signValue(map);
    }

    public static RequestBean buildReqestBean(Context context, String url, Object obj) {
        // Unlike the other wrappers, this one passes the caller's Context into the router.
        return new BaseRouter(context).buildReqestBean(url, obj);
    }

    /**
     * 签名用的当前时间
     */
    public static String getFormateSystemTime() {
        // Fourteen digits in local time with no separators, unlike DATE_FORMAT.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static long parseDate(String date) {
        try {
            // A new SimpleDateFormat is built for each call, so no threads share one, since the
            // class is not thread-safe; the text is read in the device's default time zone.
            return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            // Unparsable or null text gives 0, which then enters the differences below as if it
            // were the epoch.
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * 揭晓时间距服务器当前时间的毫秒数
     */
    public static long formateUnixDateSlack(String openTime, String systemTime) {
        // Positive while the open time is still ahead of the server time; for example, 10:00:30
        // against 10:00:00 gives 30000.
        return parseDate(openTime) - parseDate(systemTime);
    }

    /**
     * 服务器时间与本地时间的差值（毫秒）
     */
    public static long formateUnixDateAlign(String systemTime) {
        // Adding this offset to System.currentTimeMillis() gives the server's clock; for example,
        // a server 2 seconds ahead yields 2000.
        return parseDate(systemTime) - System.currentTimeMillis();
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name here, or a code of 0 below, means the package lookup failed.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            // Without the phone-state permission, getSubscriberId throws SecurityException; that
            // and a null ID both give an empty string.
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Empty when the Wi-Fi service, its connection info or the MAC is unavailable.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * 网络类型：wifi、mobile，没有网络时为none
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * 运营商名称
     */
    public static String getCarrierType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * 本机第一个非回环的IPv4地址
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4; IPv6 addresses have 16 bytes and are skipped, as
                    // are loopback addresses.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when no interface qualifies or when enumeration fails.
        return "";
    }

    /**
     * 本次启动的标识
     */
    public static String crossToken() {
        // Each call returns a new random UUID string, so a value meant to last for a whole launch
        // has to be stored by the caller.
        return UUID.randomUUID().toString();
    }

    public static Drawable LoadImageFromWebOperations(String url) {
        try {
            // Opens a blocking network stream, so this cannot run on the main thread; any failure,
            // including a malformed URL, returns null.
            InputStream is = new URL(url).openStream();
            try {
                return Drawable.createFromStream(is, "src");
            } finally {
                // The stream is closed even when decoding throws.
                is.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
