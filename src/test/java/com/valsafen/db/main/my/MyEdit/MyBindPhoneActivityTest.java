/*
 * Binds a mobile number to a server user that has none. The test logs that user in by placing
 * their token in DefPublic.UserInfo. It fills the bind form with a fresh number, the code the
 * server stored for it and a password, then submits. Logging in with that number and password must
 * then reach the same user id.
 */
package com.valsafen.db.main.my.MyEdit;

import static org.junit.Assert.assertEquals;

import Model.my.userLogin;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.lists.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;
import widget.MyEdit;

@RunWith(RobolectricTestRunner.class)
public class MyBindPhoneActivityTest {

    @Test
    public void qqUserBindsAMobileAndCanThenLogInWithIt() {
        // a user who came in through QQ: no mobile, no password
        State state = Net.server().state();
        State.User qq = new State.User();
        qq.username = "qq用户";
        qq.openType = 1;
        // An openId built from nanoTime keeps this user distinct from others in the shared server
        // state.
        qq.openId = "qq-" + System.nanoTime();
        state.addUser(qq);
        DefPublic.UserInfo = new userLogin();
        DefPublic.UserInfo.token = state.login(qq);
        // nanoTime/1000 mod 10,000,000 gives at most seven digits, zero-padded, so the number is
        // always eleven digits long; for example 1234567 gives 13721234567.
        String mobile = String.format("1372%07d", System.nanoTime() / 1000 % 10_000_000);

        MyBindPhoneActivity act = Robolectric.buildActivity(MyBindPhoneActivity.class).setup().get();
        ((MyEdit) act.findViewById(R.id.reg_phone)).setText(mobile);
        act.findViewById(R.id.reg_bt_code2).performClick();
        // The code is read from the server's verCodes map only once the send request has reached
        // it.
        Net.waitUntil(() -> state.verCodes.containsKey(mobile));
        ((MyEdit) act.findViewById(R.id.reg_code)).setText(state.verCodes.get(mobile));
        ((MyEdit) act.findViewById(R.id.reg_pwd)).setText("abc123");
        act.findViewById(R.id.btn).performClick();
        // The form finishing is the sign that the bind succeeded.
        Net.waitUntil(act::isFinishing);

        Login.as(mobile, "abc123");
        assertEquals(qq.userId, DefPublic.UserInfo.userId);
    }
}
