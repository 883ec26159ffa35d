/*
 * Robolectric tests of the hot update: UpdateManager.startUpdate is driven against stub configs
 * under the CDN base or routes on StubServer. Each test checks which activity gets started, which
 * dialog or window shows, and what lands under the app's external data directory. Before every
 * test the UpdateManager singleton is cleared so that no state carries over. Background threads
 * are awaited with waitFor, and the main looper is advanced with idleFor. Most tests idle 4000 ms
 * so the splash can end before the game or a dialog appears.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alvinex.zt.FirstActivity;
import com.alvinex.zt.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.security.AssetCopier;
import lyzt.update.R;
import stub.StubServer;
import support.AppTest;

public class HotUpdateTest extends AppTest {

    private static final String CDN = "http://cdn.example/config/";
    private Activity activity;

    @Before
    public void freshUpdate() throws Exception {
        // Clears the private static singleton through reflection. The next getInstance then builds
        // a new UpdateManager, so no retryCount, downloader, unpacker or loadResult leaks from an
        // earlier test.
        Field instance = UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent startedFrom(Activity from) throws Exception {
        // Waits until the activity has queued a start request, then takes it off the queue; a
        // later peekNextStartedActivity no longer sees it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private void waitForVersionCheckToGiveUp() throws Exception {
        UpdateManager um = UpdateManager.getInstance();
        // Counts the version check as given up only once retryCount is 2 and its check thread has
        // ended. idleFor(0) then runs the main-thread work that thread posted, before loadResult
        // is read.
        waitFor(() -> um.retryCount == 2 && !((Thread) um.downloader.checkThread).isAlive());
        idleFor(0);
        assertEquals(AppConstants.LoadResult.LoadVersionFailed, um.loadResult);
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private File data(String path) {
        // The app's directory on external storage; the update writes version/VersionFile.json and
        // the files/ tree here.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.alvinex.zt/" + path);
    }

    @Test
    public void openingTheAppFailsTheHiddenConfigTwiceAgainThenShowsTheNetworkDialogAfterTheSplash() throws Exception {
        // Opening FirstActivity starts the update itself, showing the logo at once. The network
        // dialog is held back until the splash has run, so there is none when the check gives up,
        // and the message appears only after idleFor(4000).
        activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(View.VISIBLE, UpdateView.getInstance().logoImage.getVisibility());
        waitForVersionCheckToGiveUp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        idleFor(4000);
        assertEquals(activity.getString(R.string.versionInfo_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aConfigThatAnswers404TakesTheFailurePath() throws Exception {
        UpdateManager.getInstance().startUpdate(activity, MainActivity.class, CDN + "missing.json", true);
        waitForVersionCheckToGiveUp();
        idleFor(4000);
        // After a failed config check and the full splash time, no activity has been started, so
        // the game is never entered.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aConfigWithoutTheAppsVersionTakesTheFailurePath() throws Exception {
        // The stub config's only version entry is 9.9.9, which the test expects not to be the
        // app's own version. That mismatch makes the check fail as if the config could not be
        // loaded.
        StubServer.route("http://test.example", r -> StubServer.Answer.json("{\"APKURL\":\"\",\"VersionList\":[{\"version\":\"9.9.9\"}]}"));
        UpdateManager.getInstance().startUpdate(activity, MainActivity.class, "http://test.example/config.json", true);
        waitForVersionCheckToGiveUp();
    }

    /** Lets the special pack fail three times and the splash end; then the network dialog shows, and no game. */
    private void specialPackGivesUp() throws Exception {
        waitFor(() -> UpdateManager.getInstance().retryCount == 2);
        idleFor(4000);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.specialInfo_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aSpecialPackThatAnswers404OrCannotBeUnpackedTakesTheFailurePath() throws Exception {
        // Raises same.json's specialResVersion from 1.0.0 to 1.0.1, so a special pack must be
        // fetched. Its /res/ links are pointed at /missing/, so that fetch answers 404.
        String newerPack = new String(read(new File("stubs/cdn/config/same.json")))
                .replace("\"specialResVersion\":\"1.0.0\"", "\"specialResVersion\":\"1.0.1\"").replace("/res/", "/missing/");
        StubServer.route("http://test.example", r -> StubServer.Answer.json(newerPack));
        UpdateManager.getInstance().startUpdate(activity, MainActivity.class, "http://test.example/config.json", true);
        specialPackGivesUp();

        // Second case: the singleton, dialogs and data directory are reset. files/Table is then
        // made a plain file, so nothing can be unpacked into a Table directory. No
        // VersionFile.json may be written when that fails.
        freshUpdate();
        ShadowAlertDialog.reset();
        AssetCopier.deleteRecursively(data(""), false);
        data("files").mkdirs();
        assertTrue(data("files/Table").createNewFile());
        UpdateManager.getInstance().startUpdate(activity, MainActivity.class, CDN + "same.json", true);
        specialPackGivesUp();
        assertFalse(data("version/VersionFile.json").exists());
    }

    @Test
    public void aResourcePackThatCannotBeUnpackedIsTriedThreeTimesThenLeft() throws Exception {
        // As above, files/Table is a plain file so no pack can be unpacked into it. assetVersion
        // is cleared before unpackAll.
        data("files").mkdirs();
        assertTrue(data("files/Table").createNewFile());
        AppConstants.assetVersion = null;
        ResourceUnpacker unpacker = new ResourceUnpacker(activity);
        unpacker.unpackAll();
        // The unpacker is settled once its worker thread has ended and the main looper has no more
        // work. Staying at index 0 shows it never moved past the first pack, unlike the -1 reached
        // when all packs are done.
        waitFor(() -> !((Thread) unpacker.worker).isAlive() && shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(0, unpacker.getCurrentIndex());
    }

    @Test
    public void sameDllEntersTheGameWhichUnpacksItsPacksAndAnswersUnity() throws Exception {
        UpdateManager.getInstance().startUpdate(activity, MainActivity.class, CDN + "same.json", true);
        idleFor(4000);
        assertEquals(MainActivity.class.getName(), startedFrom(activity).getComponent().getClassName());
        // Entering the game writes VersionFile.json and copies the Assembly-CSharp.dll shipped
        // with the app, since same.json asks for no newer one.
        assertTrue(read(data("version/VersionFile.json")).length > 0);
        assertEquals("placeholder Assembly-CSharp.dll 1.0.0 shipped with the app\n",
                new String(read(data("files/Dll/Assembly-CSharp.dll"))));

        ResourceUnpacker unpacker = UpdateManager.getInstance().unpacker;
        // The packs are unpacked after the game is started; getCurrentIndex reaches -1 once all of
        // them are done, which Unity hears as AndroidSDKCallback with 0.
        waitFor(() -> unpacker.getCurrentIndex() == -1);
        assertTrue(data("files/Table/ResPack0.txt").isFile());
        assertTrue(data("files/Table/SpecialRes.txt").isFile());
        assertTrue(UnityPlayer.sent.contains("(AndroidSDKCallback).(0)"));
        // Built without setup(), so the checks query the state already written to storage rather
        // than a new launch.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals(-1, game.CheckAssestUnZiping());
        assertEquals(101, game.getVoiceVersion());
        assertEquals("-1", game.CheckAssestVersion()); // this run's packs were not yet of the app's version
    }

    @Test
    public void newerDllWithDirectDownloadShowsProgressAndEntersTheGame() throws Exception {
        UpdateManager.getInstance().startUpdate(activity, MainActivity.class, CDN + "dll_direct.json", true);
        idleFor(4000);
        assertEquals(MainActivity.class.getName(), startedFrom(activity).getComponent().getClassName());
        // A direct download runs the progress bar to 100 and stores the CDN's dll. It also records
        // dllVersion 1.0.1 in VersionFile.json.
        assertEquals(100, UpdateView.getInstance().progressBar.getProgress());
        assertArrayEquals(read(new File("stubs/cdn/res/Assembly-CSharp.dll")), read(data("files/Dll/Assembly-CSharp.dll")));
        assertTrue(new String(read(data("version/VersionFile.json"))).contains("\"dllVersion\":\"1.0.1\""));
    }

    @Test
    public void newerDllWithTipDownloadsOnTheUpdateButton() throws Exception {
        UpdateManager.getInstance().startUpdate(activity, MainActivity.class, CDN + "dll_tip.json", true);
        idleFor(4000);
        // With the tip variant nothing downloads until the player taps updateButton. Until then
        // the tip window shows and no activity starts.
        waitFor(() -> UpdateView.getInstance().updateTipWnd.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        UpdateView.getInstance().updateButton.performClick();
        assertEquals(MainActivity.class.getName(), startedFrom(activity).getComponent().getClassName());
        assertArrayEquals(read(new File("stubs/cdn/res/Assembly-CSharp.dll")), read(data("files/Dll/Assembly-CSharp.dll")));
    }

    @Test
    public void newApkVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        UpdateManager.getInstance().startUpdate(activity, MainActivity.class, CDN + "new_apk.json", true);
        idleFor(4000);
        // A newer APK version ends in an ACTION_VIEW intent of the APK MIME type. Its data's last
        // path segment names the downloaded file in FileMover.apkDir, whose bytes must equal the
        // CDN's APK.
        Intent install = startedFrom(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(read(new File("stubs/cdn/apk/zt.apk")),
                Files.readAllBytes(new File(FileMover.apkDir(activity), install.getData().getLastPathSegment()).toPath()));
        assertEquals(View.VISIBLE, UpdateView.getInstance().updateLoadingWnd.getVisibility());
    }

    @Test
    public void onUpdateClickInTheGameDownloadsTheApkWithProgressToUnity() throws Exception {
        // The in-game update uses AppConstants.apkUrl, which is set here because no config was
        // loaded in this test.
        AppConstants.apkUrl = "http://cdn.example/apk/zt.apk";
        MainActivity game = Robolectric.buildActivity(MainActivity.class).get();
        game.onUpdateClick("apk", "1.0.0.2");
        Intent install = startedFrom(game);
        assertEquals("content://com.alvinex.zt.apk/update_1.0.0.2.apk", install.getDataString());
        assertTrue(UnityPlayer.sent.contains("(AndroidSDKCallback).DownLoading(100.0)"));
    }

    @Test
    public void versionsCompareByNumberedPartsWithMissingPartsAsZero() {
        VersionChecker checker = new VersionChecker(activity, null);
        assertEquals(0, checker.compareVersions("1.0.0", "1.0.0.0"));
        assertEquals(-1, checker.compareVersions("1.0.9", "1.0.10"));
        assertEquals(1, checker.compareVersions("1.0.0.1", "1.0.0"));
        assertEquals(0, checker.compareVersions("", "1"));
    }
}
