package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.StubServer;

/** Base of the app's tests: the server stand-in on loopback, and ways to let the app's time pass. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Runs the main looper's work, letting the app's threads answer, until done holds (10 s at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Lets ms of the app's clock pass on the main looper (delayed posts run). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
