/*
 * Logs a user in by driving loginAct: it clears the cached login fields in DefPublic, fills in
 * name and password, taps the login button and blocks until DefPublic.UserInfo is set again.
 */
package com.valsafen.db.main.lists;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;

import org.robolectric.Robolectric;

import testutil.Net;
import widget.MyEdit2;

/** Logs in through the app's own login screen (loginAct and the stand-in's /userLogin). */
public final class Login {
    private Login() {
    }

    public static void as(String name, String password) {
        // Must be cleared first: the wait at the end checks UserInfo for non-null, so a value left
        // by an earlier login would end it at once, before this login has answered.
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
        loginAct act = Robolectric.buildActivity(loginAct.class).setup().get();
        ((MyEdit2) act.findViewById(R.id.loginName)).setText(name);
        ((MyEdit2) act.findViewById(R.id.password)).setText(password);
        act.findViewById(R.id.bt_login).performClick();
        Net.waitUntil(() -> DefPublic.UserInfo != null);
    }
}
