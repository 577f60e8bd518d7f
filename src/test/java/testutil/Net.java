package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.StubServer;

import com.valsafen.db.MyApplication;

import java.util.function.BooleanSupplier;

import net.fendarel.BaseRouter;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests that talk to the backend stand-in. */
public final class Net {
    /**
     * These are kept across tests in the JVM and replaced when the application changes.
     */
    private static StubServer server;
    private static Application lastApp;

    private Net() {
    }

    /**
     * The backend stand-in, freshly seeded for each test, with BaseRouter.baseUrl pointed at it.
     * The first call in a test also cancels what an earlier test's application still has on its way.
     */
    public static StubServer server() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so a different application marks a new
        // test.
        if (app != lastApp || server == null) {
            if (lastApp instanceof MyApplication) {
                ((MyApplication) lastApp).mQueue.cancelAll(request -> true);
                ((MyApplication) lastApp).mQueue.stop();
            }
            if (server != null) {
                server.stop();
            }
            server = StubServer.start();
            lastApp = app;
        }
        // This is set on every call because baseUrl is static and other tests overwrite it.
        BaseRouter.baseUrl = server.url();
        return server;
    }

    /** Runs the main looper until cond holds (Volley answers there), for at most 5 s. */
    public static void waitUntil(BooleanSupplier cond) {
        // The timeout is in real time, because replies come from other threads.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // idle runs only what is due now, and the sleep gives worker threads time to post
            // their replies.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An unmet condition fails here, before the test reads unset fields.
        assertTrue("timed out waiting", cond.getAsBoolean());
    }
}
