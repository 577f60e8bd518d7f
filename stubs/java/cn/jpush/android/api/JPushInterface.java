// Stand-in for the JPush SDK's JPushInterface (the push SDK is not served by any registry): no push
// connection is made; pushed messages reach the app only as the broadcasts MainActivity listens to.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
