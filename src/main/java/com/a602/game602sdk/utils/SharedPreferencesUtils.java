/*
 * Thin wrappers over one private preferences file, "s602_sdk". Writes use apply, so they return
 * before the disk write finishes. Reading a missing key gives "" or 0.
 */
package com.a602.game602sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences. */
public class SharedPreferencesUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("s602_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
