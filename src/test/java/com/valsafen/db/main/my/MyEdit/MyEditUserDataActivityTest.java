/*
 * Changes a user's mobile number through the edit form opened with the mobile type. A code is
 * requested for the new number and read back from the server. Submitting a wrong code must fail
 * and leave the stored number alone. The right code must change it, show a success toast, send the
 * profile-refresh broadcast and close the form.
 */
package com.valsafen.db.main.my.MyEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.my.Me;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;
import widget.MyEdit;

@RunWith(RobolectricTestRunner.class)
public class MyEditUserDataActivityTest {

    @Test
    public void mobileChangesOnlyWithTheCodeSentToIt() {
        State.User user = Me.newUser();
        String oldMobile = user.mobile;
        // The first four digits are replaced with 1371 and the rest kept; for example 13801234567
        // becomes 13711234567.
        String newMobile = "1371" + oldMobile.substring(4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEditUserDataActivity.class)
                .putExtra("type", DefPublic.MYEDIT_MOBILE).putExtra("title", "修改手机号码");
        MyEditUserDataActivity form = Robolectric.buildActivity(MyEditUserDataActivity.class, intent).setup().get();
        ((MyEdit) form.findViewById(R.id.reg_phone)).setText(newMobile);
        form.findViewById(R.id.reg_bt_code2).performClick();
        Net.waitUntil(() -> Net.server().state().verCodes.containsKey(newMobile));
        String code = Net.server().state().verCodes.get(newMobile);

        ((MyEdit) form.findViewById(R.id.reg_code)).setText(code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
        ((MyEdit) form.findViewById(R.id.reg_pwd)).setText(user.password);
        // The code typed above differs from the real one only in its first digit, because 0
        // becomes 1 and any other digit becomes 0, so this submit must be refused.
        form.findViewById(R.id.menu_rl).performClick();
        Net.waitUntil(() -> "验证码错误".equals(Me.toast()));
        // The server copy of the user still holds the old number after the refusal.
        assertEquals(oldMobile, user.mobile);

        ((MyEdit) form.findViewById(R.id.reg_code)).setText(code);
        form.findViewById(R.id.menu_rl).performClick();
        // The right code is entered again before this submit; the wait ends when the server's user
        // holds the new number.
        Net.waitUntil(() -> newMobile.equals(user.mobile));
        // the success is told, the profile screen asked to reload, and the form closed
        Net.waitUntil(form::isFinishing);
        assertEquals("手机号码修改成功", Me.toast());
        // Any broadcast seen by the application with the profile-refresh action counts.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> DefPublic.BROADCAST_ACTIVITY_EDITUSERINFO_REFLASH.equals(i.getAction())));
    }
}
