/*
 * Tests of pay, role reports, the real-name check and exit, run through MainActivity. start opens
 * the game and waits 2000 ms for the SDK. It then registers a local receiver on the SDK's
 * broadcast name, which appends each broadcast's "action" extra to actions. Signing in waits for
 * action 3. Later tests wait for further action codes and then check SdkPay's recorded requests,
 * toasts and dialogs. SdkPay.paid is reset after every test, and the activity is taken through
 * pause, stop and destroy.
 */
package com.a602.game602sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.a602.game602sdk.utils.RealNameTimeHandler;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.alvinex.zt.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lyzt.update.R;
import stub.SdkPay;
import support.AppTest;

/** Pay, role report, real-name check and exit, through MainActivity as Unity and the player use it. */
public class PayRoleExitTest extends AppTest {
    /**
     * An 18-character ID the form accepts as well formed; the same digits cut to 16 characters are
     * rejected.
     */
    private static final String ID_CARD = "11010519491231002X";
    /**
     * The receiver appends while waitFor's checks call contains. CopyOnWriteArrayList lets
     * contains read a snapshot while elements are being added.
     */
    private final List<Integer> actions = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(boolean signIn) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleFor(2000);
        // Registered only after the 2000 ms idle, so the start-up broadcasts are not recorded
        // here. The receiver is registered on the SDK's broadcast name.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getIntExtra("action", 0));
            }
        }, new IntentFilter(ToolsBeanUtils.getIntence().getCastName()));
        if (signIn) {
            activity.login();
            signIn("p" + System.nanoTime(), "secret1");
            waitFor(() -> actions.contains(3));
        }
    }

    @After
    public void tearDown() {
        // Resets the stub's pay outcome so a later test starts unpaid.
        SdkPay.paid = false;
        controller.pause().stop().destroy();
    }

    private static void fillRealName(String name, String idCard) {
        ((TextView) view(R.id.et_real_name)).setText(name);
        ((TextView) view(R.id.et_real_idcard)).setText(idCard);
        view(R.id.btn_real_submit).performClick();
    }

    @Test
    public void payWaitsForRealNameThenBillingAnswersUnpaid() throws Exception {
        start(true);
        SdkPay.lastOrder = null;
        activity.pay("{\"subject\":\"60 gems\",\"totalFee\":\"6\",\"gameSn\":\"g1\",\"serverId\":\"7\",\"roleId\":\"r1\",\"playerId\":\"p1\"}");
        waitFor(() -> view(R.id.et_real_name) != null);
        // A pay by a player without a real name opens the form with its close button hidden, so
        // pay cannot go on without it.
        assertFalse("must real-name: no close", view(R.id.btn_real_close).isShown());

        // An empty name is rejected locally with a toast. An ID of the wrong length goes to the
        // server, which answers with action 16 and the format message, and no order is sent.
        fillRealName("", ID_CARD);
        assertEquals(activity.getString(R.string.s602_real_name_empty), ShadowToast.getTextOfLatestToast());
        fillRealName("张三", "1101051949123100");
        waitFor(() -> actions.contains(16));
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(SdkPay.lastOrder);

        // A valid name and ID give action 15, then the order is sent (action 11). totalFee "6"
        // becomes total_fee "600", i.e. ×100. game_param joins serverId, roleId and playerId with
        // a trailing 1: "7:r1:p1:1".
        fillRealName("张三", ID_CARD);
        waitFor(() -> actions.contains(15) && actions.contains(11));
        assertEquals("600", SdkPay.lastOrder.get("total_fee"));
        assertEquals("7:r1:p1:1", SdkPay.lastOrder.get("game_param"));
        assertNotNull(SdkPay.lastOrder.get("login_token"));
        assertEquals("1001", SdkPay.lastOrder.get("game_id"));

        // With the local flag off but the server already holding the ID, the next pay skips the
        // form. It toasts ysmrz and sends order g2, ending in action 10 because SdkPay.paid is now
        // true.
        RealNameTimeHandler.getIntence().setRealName(false); // as after a new sign-in: the server knows the ID
        SdkPay.paid = true;
        activity.pay("{\"subject\":\"60 gems\",\"totalFee\":\"6\",\"gameSn\":\"g2\",\"serverId\":\"7\",\"roleId\":\"r1\",\"playerId\":\"p1\"}");
        waitFor(() -> actions.contains(10));
        assertEquals(activity.getString(R.string.ysmrz), ShadowToast.getTextOfLatestToast());
        assertEquals("g2", SdkPay.lastOrder.get("game_sn"));
    }

    @Test
    public void roleReportOnlyForCreateEnterAndLevelUp() throws Exception {
        start(true);
        SdkPay.lastRole = null;
        // actionType 1 is not reported. The 300 ms sleep and 100 ms idle give a wrongly sent
        // report time to arrive before checking that none did.
        activity.submitExtendData("{\"actionType\":1,\"roleId\":\"r9\"}");
        Thread.sleep(300);
        idleFor(100);
        assertNull(SdkPay.lastRole);
        assertFalse(actions.contains(14));

        // actionType 4 is reported as UPLEVEL_ROLE. server_id comes from zoneId 7, power is sent
        // as text, and role_time is the current time in milliseconds, checked to lie within a
        // minute.
        activity.submitExtendData("{\"actionType\":4,\"roleId\":\"r9\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"zoneId\":7,\"zoneName\":\"S7\",\"power\":900}");
        waitFor(() -> actions.contains(14));
        assertEquals("UPLEVEL_ROLE", SdkPay.lastRole.get("submit_type"));
        assertEquals("r9", SdkPay.lastRole.get("role_id"));
        assertEquals("7", SdkPay.lastRole.get("server_id"));
        assertEquals("900", SdkPay.lastRole.get("power"));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(SdkPay.lastRole.get("role_time"))) < 60000);

        int reports = SdkPay.onlineReports;
        // Five minutes of looper time must trigger at least one more online report than were
        // counted before.
        idleFor(5 * 60 * 1000);
        waitFor(() -> SdkPay.onlineReports > reports);
    }

    @Test
    public void restartChecksRealName() throws Exception {
        start(true);
        // Bringing the game back from the background repeats the real-name check. Because this
        // check is not forced by a pay, the form shows its close button, and a notice dialog opens
        // with it.
        controller.pause().stop().restart().resume();
        waitFor(() -> view(R.id.et_real_name) != null && view(R.id.ral_dia_notice_colose) != null);
        assertTrue("not must: can be closed", view(R.id.btn_real_close).isShown());
        view(R.id.ral_dia_notice_colose).performClick();
        fillRealName("李四", ID_CARD);
        waitFor(() -> actions.contains(15));
        assertEquals(activity.getString(R.string.s602_real_name_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(RealNameTimeHandler.getIntence().isRealName());

        // As after a new sign-in: the server already knows the ID.
        RealNameTimeHandler.getIntence().setRealName(false);
        actions.clear();
        controller.pause().stop().restart().resume();
        waitFor(() -> actions.contains(15));
        assertEquals(activity.getString(R.string.ysmrz), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReportsExitThenAsks() throws Exception {
        start(false);
        // Back before any sign-in still opens the exit dialog, once its picture has loaded. Cancel
        // sends action 9; confirming sends action 7 and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> view(R.id.btn_exit_cancel) != null && ((ImageView) view(R.id.iv_exit_pic)).getDrawable() != null);
        view(R.id.btn_exit_cancel).performClick();
        idleFor(100);
        assertTrue(actions.contains(9));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> view(R.id.btn_exit_dia) != null);
        view(R.id.btn_exit_dia).performClick();
        waitFor(() -> actions.contains(7));
        assertTrue(activity.isFinishing());
    }
}
