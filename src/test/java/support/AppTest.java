package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import lyzt.update.R;

import stub.StubServer;

/** Base of the app's tests: the server stand-in on loopback, and ways to let the app's time pass. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Inside the test, where the sandbox's security providers (which the stand-in's TLS uses) are set. */
    @Before
    public void startServer() throws Exception {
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

    /** The view with this id in the topmost showing dialog that has it, or null. */
    public static View view(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Fills in the SDK's sign-in dialog and taps its sign-in button. */
    public static void signIn(String account, String password) {
        ((TextView) view(R.id.et_login_account)).setText(account);
        ((TextView) view(R.id.et_login_password)).setText(password);
        view(R.id.btn_login).performClick();
    }
}
