// Stand-in for the JPush SDK's InstrumentedActivity (the push SDK is not served by any registry):
// a plain Activity; the real one only adds the SDK's activity tracking.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
