/*
 * Tests of SDK start-up and of signing in through MainActivity as Unity calls it.
 * UnityPlayer.sent, the list of messages sent to Unity, is cleared before each test. The recorder
 * appends each SDK broadcast's "action" extra to actions. openAndInit waits for action 1, the
 * start-up being done. After each test the recorder is unregistered and the activity destroyed, so
 * the SDK singleton starts uninitialised next time. unityCount counts Unity callbacks by method
 * name.
 */
package com.a602.game602sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.a602.game602sdk.utils.SharedPreferencesUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.alvinex.zt.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lyzt.update.R;
import stub.SdkLogin;
import stub.SdkServer;
import support.AppTest;

/** Start-up, sign-in, quick sign-in and switching account, through MainActivity as Unity calls it. */
public class SignInTest extends AppTest {
    private final List<Integer> actions = new CopyOnWriteArrayList<>();
    /**
     * One receiver object kept in a field so closeGame can unregister the same instance that open
     * registered.
     */
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getIntExtra("action", 0));
        }
    };
    private ActivityController<MainActivity> controller;

    @Before
    public void clearUnity() {
        UnityPlayer.sent.clear();
    }

    /** Closes the game, so that the SDK (a singleton) starts uninitialised in the next test. */
    @After
    public void closeGame() {
        LocalBroadcastManager.getInstance(controller.get()).unregisterReceiver(recorder);
        controller.destroy();
    }

    /** Opens the game; the SDK's events are recorded in actions. */
    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        LocalBroadcastManager.getInstance(controller.get()).registerReceiver(recorder,
                new IntentFilter(ToolsBeanUtils.getIntence().getCastName()));
        return controller.get();
    }

    private MainActivity openAndInit() throws Exception {
        MainActivity activity = open();
        idleFor(2000);
        waitFor(() -> actions.contains(1));
        return activity;
    }

    /** How often Unity was sent this callback. */
    private static long unityCount(String method) {
        // Matches the prefix with the opening parenthesis. So
        // "(AndroidSDKCallback).OnAndroidLoginSuccess({...})" counts for "OnAndroidLoginSuccess"
        // only, not for a longer method name sharing that start.
        return UnityPlayer.sent.stream().filter(m -> m.startsWith("(AndroidSDKCallback)." + method + "(")).count();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startUpThenSignInThroughTheDialog() throws Exception {
        SdkLogin.lastStartup = null;
        MainActivity activity = open();
        activity.login();
        // login before start-up has finished only toasts qxcsh and shows no dialog.
        assertEquals(text(R.string.qxcsh), ShadowToast.getTextOfLatestToast());
        assertNull(view(R.id.btn_login));

        idleFor(2000);
        waitFor(() -> actions.contains(1) && SdkLogin.lastStartup != null);
        // The start-up request carries game_id 1001, uid 668wan and suid 1, read from the app's
        // meta-data.
        assertEquals("1001", SdkLogin.lastStartup.get("game_id"));
        assertEquals("668wan", SdkLogin.lastStartup.get("uid"));
        assertEquals("1", SdkLogin.lastStartup.get("suid"));

        activity.login();
        String account = "a" + System.nanoTime();
        signIn(account, "");
        // An empty password is refused locally with a toast and no request.
        assertEquals(text(R.string.s602_login_empty), ShadowToast.getTextOfLatestToast());
        signIn(account, "pw1");
        waitFor(() -> unityCount("OnAndroidLoginSuccess") == 1);
        String sent = UnityPlayer.sent.stream().filter(m -> m.contains("OnAndroidLoginSuccess")).findFirst().get();
        // Takes the text from the "{" after the opening parenthesis up to the closing one. For
        // example "(AndroidSDKCallback).OnAndroidLoginSuccess({\"userid\":\"5\"})" gives
        // {"userid":"5"}.
        JSONObject json = new JSONObject(sent.substring(sent.indexOf("({") + 1, sent.length() - 1));
        assertEquals(SdkServer.USERS_BY_NAME.get(account).userId, json.getString("userid"));
        assertFalse(json.getString("Token").isEmpty());
        assertNull(view(R.id.btn_login));
    }

    @Test
    public void switchingAccountAndWrongPassword() throws Exception {
        MainActivity activity = openAndInit();
        // logout before any sign-in only toasts qxdl.
        activity.logout();
        assertEquals(text(R.string.qxdl), ShadowToast.getTextOfLatestToast());

        activity.login();
        String account = "b" + System.nanoTime();
        signIn(account, "pw1");
        waitFor(() -> unityCount("OnAndroidLoginSuccess") == 1);

        activity.changeAccount();
        // changeAccount sends Unity OnLogoutAccount and reopens the sign-in dialog.
        waitFor(() -> unityCount("OnLogoutAccount") == 1);
        assertNotNull(view(R.id.btn_login));
        signIn(account, "wrong");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong password shows the server's message and sends Unity no second success; the
        // right one does.
        assertEquals(1, unityCount("OnAndroidLoginSuccess"));
        signIn(account, "pw1");
        waitFor(() -> unityCount("OnAndroidLoginSuccess") == 2);
    }

    @Test
    public void quickSignInUsesTheSavedAccount() throws Exception {
        MainActivity activity = openAndInit();
        activity.login();
        signIn("c" + System.nanoTime(), "pw1");
        waitFor(() -> unityCount("OnAndroidLoginSuccess") == 1);
        // Closing the first game ends this session; the account saved by its sign-in stays for the
        // reopened game.
        controller.destroy();

        // The game opened again: the account saved by the sign-in signs in without the dialog.
        actions.clear();
        openAndInit();
        Game602Sdk.getIntence().login(true);
        waitFor(() -> unityCount("OnAndroidLoginSuccess") == 2);
        assertNull(view(R.id.btn_login));
    }

    @Test
    public void quickSignInWithoutSavedAccountShowsTheDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets autoLogin without any saved account, so a quick sign-in has nothing to use and
        // falls back to the dialog.
        SharedPreferencesUtils.setString(app, "autoLogin", "yes");
        openAndInit();
        Game602Sdk.getIntence().login(true);
        assertNotNull(view(R.id.btn_login));
    }

    @Test
    public void missingGameIdFailsStartUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removes A602_GAME_ID from the app's meta-data before opening. Start-up then fails with
        // action 2 and never reports action 1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("A602_GAME_ID");
        open();
        idleFor(2000);
        waitFor(() -> actions.contains(2));
        assertFalse(actions.contains(1));
    }
}
