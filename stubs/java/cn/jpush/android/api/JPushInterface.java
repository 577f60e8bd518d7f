// Stand-in for the JPush SDK's JPushInterface (the push SDK is not served by any registry):
// it keeps the debug flag and whether init was called; no push connection is made.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static boolean debugMode;
    public static Context initContext;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initContext = context.getApplicationContext();
    }
}
