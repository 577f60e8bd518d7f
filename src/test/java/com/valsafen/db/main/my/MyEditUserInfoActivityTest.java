/*
 * Tests of the profile screen against the test server. A nickname edit goes through the edit
 * screen this screen starts, and its broadcast must make the profile show the new name. Accepting
 * the region dialog must store a region and show it. A bitmap returned through onActivityResult
 * must be saved, uploaded and made the user logo, and the same bytes must be served back. A result
 * without a picture must upload nothing.
 */
package com.valsafen.db.main.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.my.MyEdit.MyEditUserDataActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MyEditUserInfoActivityTest {

    @Test
    public void nicknameChangeShowsOnReload() {
        State.User user = Me.newUser();
        MyEditUserInfoActivity info = Robolectric.buildActivity(MyEditUserInfoActivity.class).setup().get();
        View name = info.findViewById(R.id.username);
        // Waiting for the loaded name first means the later contains check can only pass on a
        // change.
        Net.waitUntil(() -> Me.text(name).contains(user.username));

        name.performClick();
        // Robolectric does not launch started activities, so the intent is taken and built into a
        // real edit screen.
        Intent edit = shadowOf(info).getNextStartedActivity();
        MyEditUserDataActivity form = Robolectric.buildActivity(MyEditUserDataActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.input)).setText("新昵称" + user.userId);
        form.findViewById(R.id.menu_rl).performClick();
        Net.waitUntil(form::isFinishing);

        // the edit screen's broadcast makes the profile screen ask /getUserInfo again
        Net.waitUntil(() -> Me.text(name).contains("新昵称" + user.userId));
    }

    @Test
    public void regionOfANewUserWithoutAPictureIsStored() {
        State.User user = Me.newUser();
        MyEditUserInfoActivity info = Robolectric.buildActivity(MyEditUserInfoActivity.class).setup().get();

        info.findViewById(R.id.address).performClick();
        // Accepting the region dialog without touching it stores whatever it had selected.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
        Net.waitUntil(() -> user.address != null);
        // The shown text is the label followed directly by the region the server stored.
        assertEquals("所在地区" + user.address, Me.text(info.findViewById(R.id.address)));
    }

    @Test
    public void croppedAvatarIsUploadedAndBecomesTheUserLogo() throws Exception {
        State.User user = Me.newUser();
        MyEditUserInfoActivity info = Robolectric.buildActivity(MyEditUserInfoActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);

        // The bitmap is handed back in the data extra with request code 3, as a returning picker
        // would.
        info.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The wait passes once the server and local logos agree and the URL points under /files/.
        Net.waitUntil(() -> user.userLogo != null && user.userLogo.equals(DefPublic.UserInfo.userLogo)
                && user.userLogo.contains("/files/"));

        // The bytes written to temp_photo.jpg must equal the bytes the server serves at the logo
        // URL.
        byte[] written = Files.readAllBytes(new File(info.getFilesDir(), "temp_photo.jpg").toPath());
        try (InputStream in = new URL(user.userLogo).openStream()) {
            assertArrayEquals(written, in.readAllBytes());
        }
        DefPublic.UserDeit = null;
        // Clearing UserDeit and building a new screen forces a fresh profile load, which must
        // carry the new logo.
        Robolectric.buildActivity(MyEditUserInfoActivity.class).setup();
        Net.waitUntil(() -> DefPublic.UserDeit != null);
        assertEquals(user.userLogo, DefPublic.UserDeit.userLogo);
    }

    @Test
    public void cropWithoutAPictureUploadsNothingAndSaysSo() {
        State.User user = Me.newUser();
        MyEditUserInfoActivity info = Robolectric.buildActivity(MyEditUserInfoActivity.class).setup().get();
        String logo = user.userLogo;
        // The result has no data extra, so there is no bitmap to upload.
        info.onActivityResult(3, Activity.RESULT_OK, new Intent());
        assertEquals("更改失败！", Me.toast());
        assertEquals(logo, user.userLogo);
    }
}
