/*
 * Drives the app as a device and its user would, but on Robolectric: time is the main looper's
 * clock advanced in steps, activities the app starts are opened by polling after each step, and
 * taps, drags and keys go straight to views and dialogs rather than through the system's input
 * dispatch.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: opens the app under Robolectric (the Android host) as Android opens it,
 * FirstActivity first, with the server stand-in on loopback, then reads lines on standard input as
 * the Unity engine's calls and the player's taps (see README).
 */
public final class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        private Activity game;
        /** When the launcher's splash timer (UpdateView.showSplash, 4 s) has run. */
        private long splashEnd;

        @Test
        public void run() throws Exception {
            StubServer.start();
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    System.out.println("sdk: action " + intent.getIntExtra("action", -1));
                }
            }, new IntentFilter(com.a602.game602sdk.utils.ToolsBeanUtils.getIntence().getCastName()));
            open(new Intent(RuntimeEnvironment.getApplication(), com.alvinex.zt.FirstActivity.class));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    command(line);
                } catch (Throwable e) {
                    System.out.println("error: " + e);
                }
                pass(100);
            }
        }

        private void command(String line) throws Exception {
            String[] parts = line.split(" ", 2);
            String name = parts[0];
            String rest = parts.length > 1 ? parts[1] : null;
            switch (name) {
                case "main":
                    open(new Intent(RuntimeEnvironment.getApplication(), com.alvinex.zt.MainActivity.class));
                    return;
                case "update": {
                    // A fresh update, as at a new start of the app: the launcher's own run is over.
                    pass(Math.max(0, splashEnd - SystemClock.uptimeMillis()));
                    // A fresh process would start with no UpdateManager, so its private static
                    // instance is cleared by reflection to imitate that; the launcher's dialogs
                    // are dismissed because on a device they would go with the old process.
                    Field instance = app.update.UpdateManager.class.getDeclaredField("instance");
                    instance.setAccessible(true);
                    instance.set(null, null);
                    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                        dialog.dismiss();
                    }
                    app.update.UpdateManager.getInstance().startUpdate(top(), com.alvinex.zt.MainActivity.class, rest, true);
                    splashEnd = SystemClock.uptimeMillis() + 4000;
                    return;
                }
                case "wait":
                    pass(Long.parseLong(rest));
                    return;
                case "click":
                    tap(find(rest));
                    return;
                case "type": {
                    String[] idText = rest.split(" ", 2);
                    ((TextView) find(idText[0])).setText(idText.length > 1 ? idText[1] : "");
                    return;
                }
                case "drag": {
                    String[] idXY = rest.split(" ");
                    drag(find(idXY[0]), Float.parseFloat(idXY[1]), Float.parseFloat(idXY[2]));
                    return;
                }
                case "battery": {
                    String[] levelScale = rest.split(" ");
                    RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                            .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(levelScale[0]))
                            .putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(levelScale[1])));
                    return;
                }
                case "back":
                    back();
                    return;
                case "show":
                    show();
                    return;
                case "background":
                    controllerOf(top()).pause().stop();
                    return;
                case "foreground":
                    controllerOf(top()).restart().resume();
                    return;
                default:
                    call(name, rest);
            }
        }

        /** Opens an activity as Android would, then keeps the one that Unity talks to. */
        private void open(Intent intent) throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            opened.add(controller);
            controller.setup();
            if (controller.get() instanceof com.alvinex.zt.FirstActivity) {
                splashEnd = SystemClock.uptimeMillis() + 4000;
            }
            if (controller.get() instanceof com.unity3d.player.UnityPlayerActivity) {
                game = controller.get();
            }
            System.out.println("opened: " + type.getSimpleName());
        }

        /** Lets ms of the app's time pass, with its own threads running, and follows what it starts. */
        private void pass(long ms) throws Exception {
            long step = 20;
            for (long done = 0; done <= ms; done += step) {
                // Each 20 ms step of the looper clock costs only 5 ms of real time, so the app's
                // main-thread time runs ahead of its background threads and the wall clock, which
                // move together on a device.
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                follow();
            }
        }

        private void follow() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            List<Intent> started = new ArrayList<>();
            Intent next;
            // Robolectric only records the activities the app starts and does not launch them;
            // they are collected here after each step and built with open, while intents for other
            // packages are only printed.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(next);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(opened)) {
                while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
                    started.add(next);
                }
            }
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm;
            while ((alarm = alarms.getNextScheduledAlarm()) != null && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.getScheduledAlarms().remove(alarm);
                PendingIntent operation = alarm.operation;
                if (operation != null) {
                    started.add(shadowOf(operation).getSavedIntent());
                }
            }
            for (Intent intent : started) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(intent);
                } else {
                    System.out.println("intent: " + intent);
                }
            }
        }

        private Activity top() {
            return game != null ? game : opened.get(opened.size() - 1).get();
        }

        private ActivityController<? extends Activity> controllerOf(Activity activity) {
            for (ActivityController<? extends Activity> c : opened) {
                if (c.get() == activity) {
                    return c;
                }
            }
            throw new IllegalStateException("not opened");
        }

        /**
         * Calls the game activity's public method name with the line's argument (split on spaces
         * where the method takes several), printing its answer.
         */
        private void call(String name, String arg) throws Exception {
            Activity target = top();
            for (Method m : target.getClass().getMethods()) {
                int count = m.getParameterCount();
                String[] args = arg == null ? new String[0] : count == 1 ? new String[] {arg} : arg.split(" ", count);
                if (!m.getName().equals(name) || count != args.length) {
                    continue;
                }
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    values[i] = convert(args[i], m.getParameterTypes()[i]);
                }
                Object answer = m.invoke(target, values);
                System.out.println(m.getReturnType() == void.class ? "ok" : "=> " + answer);
                return;
            }
            System.out.println("no method " + name);
        }

        private static Object convert(String arg, Class<?> type) {
            if (type == int.class) return Integer.parseInt(arg);
            if (type == long.class) return Long.parseLong(arg);
            if (type == float.class) return Float.parseFloat(arg);
            if (type == double.class) return Double.parseDouble(arg);
            if (type == boolean.class) return Boolean.parseBoolean(arg);
            return arg;
        }

        /** The root views of every window, the top one last. */
        @SuppressWarnings("unchecked")
        private static List<View> windows() throws Exception {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                if (v.isShown()) {
                    roots.add(v);
                }
            }
            return roots;
        }

        private View find(String idName) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            if (id == 0) {
                id = app.getResources().getIdentifier(idName, "id", "android");
            }
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = roots.get(i).findViewById(id);
                if (v != null && v.isShown()) {
                    return v;
                }
            }
            throw new IllegalArgumentException("no view " + idName);
        }

        /** A tap: a click where the view takes clicks, else a touch down and up on its window at its centre. */
        private static void tap(View view) {
            // A view with a click listener gets performClick directly and skips the touch events a
            // device would send, so touch listeners on it see nothing.
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
                view.getRootView().dispatchTouchEvent(event);
                event.recycle();
            }
        }

        /**
         * A finger down on the view's centre, moved to x,y on the screen, then up; events carry
         * screen coordinates as raw ones and window coordinates as their own.
         */
        private void drag(View view, float x, float y) throws Exception {
            View root = view.getRootView();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
            float[][] points = {{window.x + at[0] + view.getWidth() / 2f, window.y + at[1] + view.getHeight() / 2f}, {x, y}, {x, y}};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i < actions.length; i++) {
                window = (WindowManager.LayoutParams) root.getLayoutParams();
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], points[i][0], points[i][1], 0);
                // The finger moves from start to end in one event, where a device sends many; each
                // event is built in screen coordinates and shifted by the window's current
                // position, which is read again for each event because dragging may move the
                // window.
                event.offsetLocation(-window.x, -window.y);
                root.dispatchTouchEvent(event);
                event.recycle();
                pass(actions[i] == MotionEvent.ACTION_UP ? 2000 : 100);
            }
        }

        /** The back key: to the newest showing dialog of the top activity, else to that activity. */
        private void back() throws Exception {
            Activity activity = top();
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                Dialog dialog = dialogs.get(i);
                Context owner = dialog.getContext();
                while (owner instanceof ContextWrapper && owner != activity) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (dialog.isShowing() && owner == activity) {
                    // The key goes straight to the dialog or activity as a down and up pair, not
                    // through the focused window as on a device.
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    return;
                }
            }
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        private void show() throws Exception {
            List<View> roots = windows();
            if (!roots.isEmpty()) {
                View top = roots.get(roots.size() - 1);
                print(top);
                WindowManager.LayoutParams window = (WindowManager.LayoutParams) top.getLayoutParams();
                System.out.println("window: x=" + window.x + " y=" + window.y);
            }
            for (View root : roots) {
                printWebViews(root);
            }
            ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            System.out.println("clipboard: " + (clip == null ? null : clip.getItemAt(0).getText()));
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        private static void printWebViews(View view) {
            if (view instanceof WebView) {
                System.out.println("web: " + ((WebView) view).getUrl());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printWebViews(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private static String idName(View view) {
            try {
                return view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "-";
            }
        }

        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            String id = idName(view);
            if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof android.widget.EditText)) {
                System.out.println(id + ": " + ((TextView) view).getText());
            } else if (view instanceof android.widget.ImageView && !id.equals("-")) {
                System.out.println(id + ": (image)");
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
