/*
 * Opens every Activity declared in the package with a logged-in user and a shared set of extras,
 * and checks that OpenFile picks the viewer type from the file's extension. The login goes through
 * the application's request queue, and the test waits for its reply before reading the declared
 * activities. intent builds the same extras for each Activity.
 */
package com.valsafen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Model.list.balance_item;
import Model.my.userLogin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import cache.preferences.DefPublic;

import com.valsafen.db.main.my.setting.SettingAskActivity;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;
import tool.GsonUtils;

import static org.robolectric.Shadows.shadowOf;

/** Every Activity of the manifest opens, with the extras its callers pass, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Net.server();
        // UserInfo is nulled so that the wait below ends only when the login reply has set it.
        DefPublic.UserInfo = null;
        app.mQueue.add(new NormalPostRequest(new userRouter(app).userLogin("demo", "123456"), new NetHandler() {
            @Override
            public void success(RequestBean bean, String response) {
                // The user object is read from the reply's data element.
                DefPublic.UserInfo = GsonUtils.gsonElement2Bean(response, "data", userLogin.class);
            }
        }).getReq());
        Net.waitUntil(() -> DefPublic.UserInfo != null);

        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // This guards against a short or empty activities array letting the loop pass while
        // checking almost nothing.
        assertTrue(activities.length > 30);
        for (ActivityInfo info : activities) {
            // asSubclass runs outside the try, so a declared name that is not an Activity fails
            // with its own ClassCastException.
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            try {
                Robolectric.buildActivity(cls, intent(app, cls)).setup();
                // Idling the main looper runs work the Activity posted while starting, so failures
                // there are caught too.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException | Error e) {
                // The wrapped error names the Activity that failed and keeps the cause.
                throw new AssertionError(info.name + " did not open", e);
            }
        }
    }

    @Test
    public void aDownloadedVideoOrPictureOpensInAFittingViewer() {
        BaseActivity act = Robolectric.buildActivity(SettingAskActivity.class).setup().get();
        act.OpenFile("a.mp4");
        assertEquals("video/*", shadowOf(act).getNextStartedActivity().getType());
        act.OpenFile("b.jpg");
        assertEquals("image/*", shadowOf(act).getNextStartedActivity().getType());
    }

    /** The extras the app's callers put into their intents. */
    private static Intent intent(MyApplication app, Class<?> cls) {
        // One balance item for goods 101, issue 12, matches the goodsId and issue extras below and
        // goes under datalist.
        ArrayList<balance_item> datalist = new ArrayList<>();
        balance_item item = new balance_item();
        item.goodsId = 101;
        item.issue = 12;
        item.buySum = 1;
        item.priceSum = 1;
        datalist.add(item);
        // Every Activity gets the same extras, whether or not it reads them.
        return new Intent(app, cls)
                .putExtra("goodsId", 101).putExtra("issue", 12).putExtra("classifyId", 1)
                .putExtra("title", "标题").putExtra("content", "内容").putExtra("url", "about:blank")
                .putExtra("keywords", "耳机").putExtra("type", DefPublic.MYEDIT_USERNAME)
                .putExtra("userName", "demo").putExtra("userNo", "1").putExtra("userId", "1")
                .putExtra("userCode", 1).putExtra("userPic", "").putExtra("lastSignTime", "")
                .putExtra("lastConsumeTime", "").putExtra("datalist", datalist);
    }
}
