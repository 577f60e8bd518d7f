package com.valsafen.db.main.my;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import backend.State;

import com.valsafen.db.main.lists.Login;

import org.robolectric.shadows.ShadowToast;

import testutil.Net;

/** For the "me" screens' tests: a fresh user of the stand-in, logged in; what a toast or view reads. */
public final class Me {
    /**
     * Counts users made in this JVM, so two calls in the same nanosecond still differ.
     */
    private static int count;

    private Me() {
    }

    /** A new user with password 123456 and a mobile of its own, logged in through the login screen. */
    public static State.User newUser() {
        State.User u = new State.User();
        count++;
        // Counter plus a nanoTime suffix keeps usernames apart across calls and test runs.
        u.username = "me2_" + count + "_" + System.nanoTime() % 100000;
        u.password = "123456";
        // "1370" plus seven zero-padded digits gives an 11-character mobile, such as 13700012345.
        u.mobile = String.format("1370%07d", (System.nanoTime() / 1000 + count) % 10_000_000);
        Net.server().state().addUser(u);
        Login.as(u.username, u.password);
        return u;
    }

    /** The text of the latest toast, plain or with a custom view (Tools.myToast). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        if (t == null) {
            return null;
        }
        // A toast with its own view has its text read from the view tree.
        return t.getView() == null ? ShadowToast.getTextOfLatestToast() : text(t.getView());
    }

    /** All the text of a view and its children, joined. */
    public static String text(View v) {
        // A TextView returns its own text without looking at children.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first view under v showing exactly this text, or null. */
    public static View withText(View v, String text) {
        // Depth-first, and the match is exact; the first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
