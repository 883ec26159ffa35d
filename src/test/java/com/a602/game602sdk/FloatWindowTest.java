/*
 * Tests of the SDK's float window inside MainActivity under Robolectric. signIn opens the game,
 * waits 2000 ms for the SDK to start and signs a fresh player in. floatView finds the icon among
 * all windows the WindowManager holds by its iv_show child, so null means the icon is not shown.
 * dockedIcon and drag idle 3000 ms so that docking settles before positions and drawables are
 * read. Before each test the SDK singleton's window is dropped and its permissions granted; after
 * each, the activity is destroyed.
 */
package com.a602.game602sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a602.game602sdk.jsbridge.JavaScriptObject;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.UrlUtils;
import com.alvinex.zt.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import lyzt.update.R;
import stub.SdkFloat;
import support.AppTest;

/** The float window after sign-in: the notice, the icon, its menu and entries, docking, the red-bag prompt. */
public class FloatWindowTest extends AppTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String userName;

    @Before
    public void dropEarlierWindow() {
        // Game602Sdk is a singleton: an earlier test's float window would belong to its activity.
        Game602Sdk.getIntence().onDestroy();
        // The player granted the SDK's permissions before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Game602Sdk.getIntence().permissions);
    }

    @After
    public void closeGame() {
        // Takes the float window down while this test's app still stands.
        controller.destroy();
    }

    /** Opens the game, lets the SDK start and signs a new player in through the sign-in dialog. */
    private void signIn() throws Exception {
        // The game needs 2000 ms of main-looper time for the SDK to start before login() shows the
        // sign-in dialog.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleFor(2000);
        // Cleared so that the waitFor below sees only this sign-in's result.
        MainActivity.loginResult = null;
        activity.login();
        // The nanoTime suffix gives each run a user name not signed up before, so the sign-in
        // always takes the new-player path.
        userName = "f" + System.nanoTime();
        signIn(userName, "secret1");
        waitFor(() -> MainActivity.loginResult != null);
    }

    /** The signed-in icon once its first docking is over. */
    private View dockedIcon() throws Exception {
        waitFor(() -> floatView() != null);
        // The icon is present before it has docked; the 3000 ms let its first docking finish so
        // later positions start from the docked place.
        idleFor(3000);
        return floatView();
    }

    private View floatView() {
        // Robolectric's window-manager shadow lists every view added as a window. The icon's
        // window is the one containing iv_show, while the menu and dialogs do not.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windowManager.getViews()) {
            if (v.findViewById(R.id.iv_show) != null) {
                return v;
            }
        }
        return null;
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String loaded(int webViewId) {
        return shadowOf((WebView) view(webViewId)).getLastLoadedUrl();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are 0. The event is recycled after dispatch because
        // obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View icon, int x, int y) {
        // A drag is a down at (10,10), one move to the target and an up there. The 3000 ms after
        // it let the icon dock at an edge.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, x, y);
        touch(icon, MotionEvent.ACTION_UP, x, y);
        idleFor(3000);
    }

    private static String token() {
        // The signed-in player's token, which the expected menu and red-bag URLs must carry.
        return ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token();
    }

    @Test
    public void noticeAfterSignInThenTheFloatIcon() throws Exception {
        // Only this test wants the notice, so the flag is reset in finally, even if signing in
        // fails.
        SdkFloat.notice = true;
        try {
            signIn();
            waitFor(() -> view(R.id.web_notice_dia) != null);
        } finally {
            SdkFloat.notice = false;
        }
        assertEquals("https://sdk.example/news/notice?game_id=1001", loaded(R.id.web_notice_dia));
        // While the notice shows no icon is added; closing the notice is what brings the icon up.
        assertNull(floatView());
        view(R.id.ral_dia_notice_colose).performClick();
        assertNotNull(floatView());
    }

    @Test
    public void gameHidesAndShowsTheIconWhichDocksAtTheSameHeight() throws Exception {
        signIn();
        View icon = dockedIcon();
        drag(icon, 60, 200);
        // The y reached by the drag to (60,200), after docking. Hiding and showing the icon
        // through the game must bring it back at this same height.
        int y = ((WindowManager.LayoutParams) icon.getLayoutParams()).y;
        activity.setFloatWindowState(false);
        assertNull(floatView());
        activity.setFloatWindowState(true);
        assertNotNull(floatView());
        idleFor(3000);
        assertEquals(y, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);
    }

    @Test
    public void tapOpensTheMenuAndItsEntries() throws Exception {
        signIn();
        View icon = dockedIcon();
        // A down and up at the same point count as a tap, not a drag. The tap opens the menu and
        // removes the icon while the menu shows.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        waitFor(() -> view(R.id.ral_dia_flow_massage_layout) != null);
        assertNull("the icon is off while the menu shows", floatView());

        view(R.id.lin_dia_flow_massage_gg).performClick();
        assertEquals("公告", text(R.id.tv_dia_title));
        // The notice entry loads the news index URL with the current token and game_id 1001.
        assertEquals("https://sdk.example/news/index?login_token=" + token() + "&game_id=1001", loaded(R.id.web_dia));
        view(R.id.tv_dia_close).performClick();

        view(R.id.iv_dia_flow_massage_kf).performClick();
        // The service and account entries fill their dialog text after a request, hence waitFor
        // rather than an immediate assert.
        waitFor(() -> text(R.id.tv_dia_content).startsWith("客服QQ"));
        view(R.id.tv_dia_close).performClick();

        view(R.id.iv_dia_flow_massage_zh).performClick();
        waitFor(() -> text(R.id.tv_dia_content).startsWith("账号：" + userName + "\n手机：未绑定"));
        view(R.id.tv_dia_close).performClick();

        // Closing the menu puts the icon back as a window.
        view(R.id.ral_dia_flow_colose).performClick();
        waitFor(() -> floatView() != null);
    }

    @Test
    public void dragAndReleaseDocksAtTheNearerEdge() throws Exception {
        signIn();
        View icon = dockedIcon();
        ImageView show = (ImageView) icon.findViewById(R.id.iv_show);
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        // Released 40 px from the right edge, the icon docks right (x past half the screen width)
        // and shows float_left. Released at x 60, it docks left and shows float_right.
        drag(icon, width - 40, 200);
        assertEquals(R.drawable.float_left, shadowOf(show.getDrawable()).getCreatedFromResId());
        assertTrue(((WindowManager.LayoutParams) icon.getLayoutParams()).x > width / 2);

        drag(icon, 60, 200);
        assertEquals(R.drawable.float_right, shadowOf(show.getDrawable()).getCreatedFromResId());
        assertTrue(((WindowManager.LayoutParams) icon.getLayoutParams()).x < width / 2);
    }

    @Test
    public void redBagAsksAPlayerWithoutWeChatToBind() throws Exception {
        signIn();
        // The red-bag flag is on only for this test and is reset in finally, so other tests are
        // not given the bind prompt.
        CommonUtils.isHbFanLi = true;
        try {
            // A role report with actionType 3 brings up the WeChat bind prompt. Its detail button
            // loads the red-bag URL, whose serverid is taken from zoneId 7.
            activity.submitExtendData("{\"actionType\":3,\"roleId\":\"r1\",\"zoneId\":7}");
            waitFor(() -> view(R.id.btn_right_now_bind) != null);
            view(R.id.btn_bind_ljxq).performClick();
            assertEquals(UrlUtils.SHOW_FLAOT_VIEW_HB + "login_token=" + token() + "&game_id=1001&serverid=7", loaded(R.id.web_dia));
            // The page is given a JavaScriptObject under the name AndroidObject.
            assertTrue(shadowOf((WebView) view(R.id.web_dia)).getJavascriptInterface("AndroidObject") instanceof JavaScriptObject);
        } finally {
            CommonUtils.isHbFanLi = false;
        }
    }
}
