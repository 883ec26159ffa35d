/*
 * Static getters, with no caching, for the default locale's language code, the Android release
 * string, and the model and brand from Build.
 */
package app.security;

import android.os.Build;

import java.util.Locale;

/** The device's language, system version, model and brand. */
public class DeviceInfo {

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
