/*
 * Submits feedback through SettingAskActivity's input field and menu button, then checks the
 * server's feedback list and the toast read through Me. A logged-in user's text is stored with
 * their userId and DefPublic.AppVersion, and the screen closes. With no logged-in user the screen
 * stays open and nothing is stored for that user.
 */
package com.valsafen.db.main.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.my.Me;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class SettingAskActivityTest {

    /**
     * Counts only this user's entries, so feedback left in the shared state by other tests does
     * not affect the result.
     */
    private static int feedbacksOf(String userId) {
        int n = 0;
        for (State.Feedback f : Net.server().state().feedbacks) {
            n += userId.equals(f.userId) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void feedbackIsSent() {
        State.User user = Me.newUser();
        SettingAskActivity act = Robolectric.buildActivity(SettingAskActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.ask_input)).setText("希望多上新品，100%好评+推荐");
        act.findViewById(R.id.menu_rl).performClick();
        // Sending is asynchronous; the activity finishes only after the reply is handled.
        Net.waitUntil(act::isFinishing);

        assertEquals("感谢您的反馈", Me.toast());
        // New feedback is appended, so the last entry is the one just sent.
        State.Feedback f = Net.server().state().feedbacks.get(Net.server().state().feedbacks.size() - 1);
        assertEquals(user.userId, f.userId);
        assertEquals("希望多上新品，100%好评+推荐", f.context);
        assertEquals(DefPublic.AppVersion, f.version);
    }

    @Test
    public void withoutLoginNothingIsSent() {
        State.User user = Me.newUser();
        // UserInfo is cleared after the user is created, so the app holds no login while the
        // user's id can still be matched against stored feedback.
        DefPublic.UserInfo = null;
        SettingAskActivity act = Robolectric.buildActivity(SettingAskActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.ask_input)).setText("希望多上新品");
        act.findViewById(R.id.menu_rl).performClick();

        assertEquals("您尚未登录", Me.toast());
        assertFalse(act.isFinishing());
        assertTrue(feedbacksOf(user.userId) == 0);
    }
}
