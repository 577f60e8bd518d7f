/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package log;

import android.util.Log;

/**
 * 调试日志
 */
public class MLog {
    private static final String TAG = "valsafen";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
