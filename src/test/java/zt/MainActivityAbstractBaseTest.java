/*
 * Drives MainActivity's methods on Robolectric activities and checks both their return values and
 * the messages they send to the engine object "(AndroidSDKCallback)", which UnityPlayer.sent
 * records as "OBJECT.METHOD(MESSAGE)". Each test opens games through open(), which keeps their
 * controllers so that closeGames destroys them after the test. Push behaviour comes from the
 * PushManager in stubs, whose state is static and lasts across tests.
 */
package zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.alvinex.zt.FirstActivity;
import com.alvinex.zt.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.update.AppConstants;
import support.AppTest;

public class MainActivityAbstractBaseTest extends AppTest {
    /**
     * Prefixed to "METHOD(MESSAGE)", this gives the exact text that sent holds for a message to
     * the callback object.
     */
    private static final String TO = "(AndroidSDKCallback).";

    @Before
    public void clearSent() {
        // sent is static, so without this a message from an earlier test could satisfy a contains
        // check here.
        UnityPlayer.sent.clear();
    }

    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    private MainActivity open() {
        // setup takes the activity through create, start and resume, so everything onCreate does
        // has happened before the test looks.
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Closes the games, so that the channel SDK (a singleton) keeps no receiver of this test. */
    @After
    public void closeGames() {
        for (ActivityController<MainActivity> game : opened) {
            game.destroy();
        }
    }

    @Test
    public void openingTheGameSetsUpScreenPushBatteryAndEmulatorCheck() {
        MainActivity game = open();
        // Keep-screen-on and full-screen are checked straight after setup, so they are set while
        // the activity is coming up.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // The push service is the first service started, which happens in PushManager.initialize
        // in stubs.
        assertEquals("zt.PushService", shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(game.getPushClientid().isEmpty());
        // Robolectric's default build fingerprint does not count as an emulator, so the check
        // reports 0.
        assertTrue(UnityPlayer.sent.contains(TO + "CheckIsVirtual(0)"));

        // The battery level is -1 until a battery broadcast has arrived.
        assertEquals(-1, game.getBattery());
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        // The receiver runs on the main looper, so the broadcast is only handled once the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sent.contains(TO + "ACTION_BATTERY_CHANGED({\"intLevel\":45,\"intScale\":100})"));
        assertEquals(45, game.getBattery());
    }

    @Test
    public void emulatorBuildAndChannel5() {
        // Set before open because the emulator check runs while the activity is created. This
        // "generic" fingerprint makes it report 1.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        MainActivity game = open();
        assertTrue(UnityPlayer.sent.contains(TO + "CheckIsVirtual(1)"));

        assertTrue(game.IsCanInitPush());
        // The meta-data is changed after the activity is open and the answer flips, so
        // IsCanInitPush reads CHANNELID on each call, and channel 5 rules push out.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putInt("CHANNELID", 5);
        assertFalse(game.IsCanInitPush());
    }

    @Test
    public void deviceFacts() {
        MainActivity game = open();
        // The value is written after open and still returned, so the Android id is read when asked
        // for.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", game.getAndroidID());
        assertEquals("", game.getDeviceId_2());
        assertEquals(Locale.getDefault().getLanguage(), game.getSystemLanguage());
        assertEquals(Build.VERSION.RELEASE, game.getSystemVersion());
        assertEquals(Build.MODEL, game.getSystemModel());
        assertEquals(Build.BRAND, game.getDeviceBrand());
        assertEquals("com.alvinex.zt", game.getApplicationName());
        // getDefaultPackageName reports the static AppConstants.packageName, so the field is set
        // before the call.
        AppConstants.packageName = "com.alvinex.zt";
        assertEquals("com.alvinex.zt", game.getDefaultPackageName());
    }

    @Test
    public void memoryFiguresAndProcessCheck() {
        MainActivity game = open();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 123456789L;
        info.threshold = 64000000L;
        info.lowMemory = true;
        // The memory figures and the low-memory flag come from the MemoryInfo given to the shadow
        // ActivityManager.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(123456789L, game.SystemAvaialbeMemorySize());
        assertEquals(64000000L, game.getMemoryThreshold());
        assertTrue(game.isLowMemory());
        // The remaining heap depends on the JVM running the test, so only its bounds are checked.
        long residue = game.getMemoryLimitResidue();
        assertTrue(residue > 0 && residue <= Runtime.getRuntime().maxMemory());
        assertTrue(game.GetProcessMemoryInfo() >= 0);

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(game.getPackageManager()).installPackage(other);
        // A process name with a ":push" suffix matches the installed package, while a mere prefix
        // of the name and an empty name give 0.
        assertEquals(1, game.CheckProgress("com.example.other"));
        assertEquals(1, game.CheckProgress("com.example.other:push"));
        assertEquals(0, game.CheckProgress("com.example.oth"));
        assertEquals(0, game.CheckProgress(""));
    }

    @Test
    public void copyFileCopiesTheAssetAndReportsItsSize() throws Exception {
        MainActivity game = open();
        // The "copied" folder does not exist yet, so copyFile has to create the target's parent.
        final File target = new File(game.getFilesDir(), "copied/placeholder.txt");
        game.copyFile("{\"SourcePath\":\"placeholder.txt\",\"TargetPath\":\"" + target.getPath() + "\"}");
        // The copy finishes off the main thread, so the test polls until the completion message
        // reports the 18 bytes of the placeholder.txt asset.
        waitFor(() -> UnityPlayer.sent.contains(TO + "CopyFileComplete(18)"));
        assertEquals(18, target.length());
        assertEquals(18, game.GetFileSize(target.getPath()));

        // A missing asset reports 0, and GetFileSize gives 0 for the file it did not write.
        game.copyFile("{\"SourcePath\":\"no_such_asset.txt\",\"TargetPath\":\"" + target.getParent() + "/x.txt\"}");
        waitFor(() -> UnityPlayer.sent.contains(TO + "CopyFileComplete(0)"));
        assertEquals(0, game.GetFileSize(target.getParent() + "/x.txt"));

        UnityPlayer.sent.clear();
        // Malformed JSON and JSON without TargetPath must send no completion message at all. A
        // negative cannot be waited for, so the sleep and idle give any background copy time to
        // report before sent is scanned.
        game.copyFile("{\"SourcePath\":\"placeholder.txt\"");
        game.copyFile("{\"SourcePath\":\"placeholder.txt\"}");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        for (String message : UnityPlayer.sent) {
            assertFalse(message, message.startsWith(TO + "CopyFileComplete"));
        }
    }

    @Test
    public void copyTextToClipboard() {
        MainActivity game = open();
        game.copyTextToClipboard("invite code 42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** All setTag calls of the run are here: the push SDK's state outlives a test. */
    @Test
    public void pushStateAndTags() {
        // The client id survives destroying and reopening the game because the push state in stubs
        // is kept per package name.
        String id = open().getPushClientid();
        opened.remove(0).destroy();
        MainActivity game = open();
        assertEquals(id, game.getPushClientid());
        game.turnOffPush();
        assertFalse(game.getPushTurnedOnState());
        game.turnOnPush();
        assertTrue(game.getPushTurnedOnState());

        // setPushTags splits on ';' and gives true only when setTag returns 0. "a;a" hits the
        // duplicate check (20003) and "a;;b" the empty-tag check (20006). "t" plus 200 more is 201
        // tags, over MAX_TAGS of 200, and gives 20001. The valid "c" still fails with 20002
        // because it comes within 1000 ms of the accepted "a;b".
        assertTrue(game.setPushTags("a;b"));
        assertFalse(game.setPushTags("a;a"));
        assertFalse(game.setPushTags("a;;b"));
        assertFalse(game.setPushTags(""));
        StringBuilder many = new StringBuilder("t");
        for (int i = 0; i < 200; i++) {
            many.append(";t").append(i);
        }
        assertFalse(game.setPushTags(many.toString()));
        assertFalse(game.setPushTags("c"));
    }

    @Test
    public void restartsAndProgressReachTheirTargets() {
        MainActivity game = open();
        // Drains the activities started during setup, so that the next one read is the one
        // restartApplication starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
        game.restartApplication("");
        assertEquals(FirstActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // SendPercentCallback reports as OnMovingFile and DownLoadingAPK as DownLoading, each
        // passing the fraction through as 0.5.
        game.SendPercentCallback(0.5f);
        game.DownLoadingAPK(0.5f);
        assertTrue(UnityPlayer.sent.contains(TO + "OnMovingFile(0.5)"));
        assertTrue(UnityPlayer.sent.contains(TO + "DownLoading(0.5)"));

        // restartUnity schedules an alarm whose intent relaunches FirstActivity, finishes the game
        // and kills its own process, which ShadowProcess records without ending the test JVM.
        game.restartUnity();
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FirstActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
