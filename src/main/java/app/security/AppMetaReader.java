/*
 * Reads this app's own manifest meta-data and the device's Android id, and puts text on the
 * clipboard, each through an independent static call. The two meta-data readers share metaData,
 * and each turns a missing package or a missing meta-data bundle into its own empty answer instead
 * of throwing.
 */
package app.security;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/** The manifest's meta-data, the Android id and the clipboard. */
public class AppMetaReader {

    /**
     * Asks the package manager for this app's own ApplicationInfo with GET_META_DATA; its metaData
     * is null when the manifest declares no meta-data at all.
     */
    private static Bundle metaData(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }

    /** The meta-data value as text (aapt keeps "1" as a number, "1.0.0" as text); null if absent. */
    public static String readMetaValue(Context context, String key) {
        try {
            Bundle data = metaData(context);
            Object value = data == null ? null : data.get(key);
            // String.valueOf makes an Integer value come back as text, so a manifest value of 1 is
            // returned as "1".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The meta-data value as a number; 0 if absent. */
    public static int getMetaDataInt(Context context, String key) {
        try {
            Bundle data = metaData(context);
            // Bundle.getInt gives 0 both for a missing key and for a key whose value is not an
            // Integer, such as "1.0.0".
            return data == null ? 0 : data.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the clipboard content is the given text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
