// Stand-in for the Bugtags bug-reporting SDK (not served by any registry): it counts the
// lifecycle and touch calls it gets; nothing is reported anywhere.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {
    public static int resumes;
    public static int pauses;
    public static int touches;

    public static void onResume(Activity activity) {
        resumes++;
    }

    public static void onPause(Activity activity) {
        pauses++;
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        touches++;
    }
}
