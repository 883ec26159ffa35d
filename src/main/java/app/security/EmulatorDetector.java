/*
 * Decides whether the app runs in an emulator. It first matches Build's fingerprint, model,
 * manufacturer, hardware, brand and device against names that emulators use, and only if none
 * match does it ask the telephony service for the network operator name.
 */
package app.security;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/** Tells an emulator from a real device by the build's names and the emulator's network operator. */
public class EmulatorDetector {

    public boolean isEmulator(Context context) {
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as a real device; only an operator name of exactly
        // "Android" counts as an emulator.
        return tm != null && "Android".equals(tm.getNetworkOperatorName());
    }
}
