package com.a602.game602sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The SDK's lookups: resources by name, manifest values, the channel, device facts, and shared switches. */
public class CommonUtils {
    /** Red-bag rebate on (start-up answer): the float window shows the red-bag art and entry. */
    public static boolean isHbFanLi = false;
    /** Where the float window docks first: 0 hidden, 1-3 left top/middle/bottom, 4-6 right (start-up answer). */
    public static int FLOAT_VIEW_LOCATION = 1;
    /** Which badges the float window shows (start-up answer; see FloatWindow). */
    public static int CHILD_SHOW = 0;
    /** The float window's badge is shown. */
    public static boolean showIcon = false;
    /** The float menu's entries once fetched (FlaotIconListBean.DataBeanX), else null. */
    public static Object iconJson;
    public static boolean coloseHandler = false;

    public static int getLyoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getVId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /** The text of the string resource of that name. */
    public static String getStringId(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static String getGameAppID(Context context) {
        return readMeta(context, "A602_GAME_ID");
    }

    public static String getGameAppName(Context context) {
        return readMeta(context, "A602_GAME_NAME");
    }

    /** A manifest meta-data value as text ("" when absent); aapt stores number-like values as int. */
    private static String readMeta(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel ("uid#suid" or "uid") from the asset channel.txt that the package ships; "" without it. */
    public static String getChannelByFile(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("channel.txt"), "UTF-8"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static void openSystemWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Keeps Android 9 from showing its "detected problems with API compatibility" dialog. */
    public static void closeAndroidPDialog() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method current = activityThread.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(current.invoke(null), true);
        } catch (Exception e) {
            // Other Android versions have no such dialog (or field).
        }
    }

    /** True for a screen longer than 1.97 times its width (a bezel-less phone). */
    public static boolean isAllScreenDevice(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        float longSide = Math.max(dm.widthPixels, dm.heightPixels);
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && longSide / shortSide >= 1.97f;
    }

    /** The device's id for the report: the IMEI where readable, else the Android id. */
    public static String getDeviceIdXy9(Context context) {
        String imei = getIMEI(context);
        return imei.isEmpty() ? getAndroidId(context) : imei;
    }

    /** The IMEI, or "" (Android 10 and later give it to system apps only). */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMACAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getScreenDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /** "widthxheight" in pixels. */
    public static String getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The advertising id (OAID): no ad-id service is linked into this build, so it is "". */
    public static String getOadi(Context context) {
        return "";
    }
}
