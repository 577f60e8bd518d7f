package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.StubServer;

import com.valsafen.db.logoAct;

import java.time.Duration;

import net.fendarel.BaseRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): the host's part only. It starts the backend stand-in, launches
 * the app's launcher activity as Android would (Robolectric makes the manifest's Application
 * first), lets the main looper run, follows each activity the app starts, and prints what each
 * screen shows. A tall screen lets whole lists be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class Launch {

    @Test
    public void run() throws InterruptedException {
        StubServer server = StubServer.start();
        // The routers read baseUrl, so it is set before the app starts.
        BaseRouter.baseUrl = server.url();
        System.out.println("backend stand-in at " + server.url());

        // The intent is built the way the system launcher would build it, so the launcher activity
        // receives a matching intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.valsafen.db", logoAct.class.getName());
        Activity screen = Robolectric.buildActivity(logoAct.class, launcher).setup().get();
        // At most five screens are followed, and the walk ends early when a screen starts nothing.
        for (int i = 0; i < 5 && screen != null; i++) {
            // The splash moves on after 6 s; later screens get time for their timed parts too.
            run(i == 0 ? 3 : 7);
            print(screen);
            Intent next = null;
            // Up to 15 more one-second steps are given for the screen to start the next activity.
            for (int waited = 0; next == null && waited < 15; waited++) {
                run(1);
                // getNextStartedActivity consumes the intent, so each started activity is seen
                // once.
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            System.out.println("--> " + screen.getClass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
            screen = start(next);
        }
        server.stop();
    }

    /** Lets about a second of the app's time pass per step, in real time, so that replies land. */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            // The real sleep gives Volley's threads time to reply, and idleFor advances the looper
            // 100 ms; for example, run(3) is 30 steps, 3 s of app time and 0.6 s of real time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The intent names its class as a string, and the activity is built with that same
            // intent so its extras reach it.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
        // Dialogs sit in their own windows, outside the activity's decor view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("== and over it a dialog:");
                print(d.getWindow().getDecorView());
            }
        }
    }

    /** Each text and picture on screen, in layout order. */
    private static void print(View v) {
        // Hidden or off-screen views are skipped along with their children, and the tall screen
        // keeps long lists on screen.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim();
            if (!text.isEmpty()) {
                // Newlines are flattened so each text prints on one line.
                System.out.println("  " + text.replace('\n', ' '));
            }
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            Drawable d = ((ImageView) v).getDrawable();
            System.out.println("  [picture " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
