package app.update;

import android.os.Build;

/** Values that the hot update shares between its steps and with the game. */
public class AppConstants {

    public enum LoadResult {
        LoadVersion, LoadVersionFinish, LoadVersionFailed,
        LoadDLLFinish, LoadDLLFailed, MoveDLLFinish, MoveDLLFailed,
        MoveResFinish, MoveResFailed, DownResFailed
    }

    public enum SplashStatus {
        first, splashFinish, gotoMain
    }

    public static String packageName;
    public static String apkVersion;
    public static String shortVersion;
    public static String assetVersion;
    public static String dllVersion;
    public static int voiceVersion;
    public static int channelId;
    public static int apiLevel = Build.VERSION.SDK_INT;
    public static String launchValue;

    public static boolean useRawUrl = false;
    public static String configUrl;
    public static String versionJson;
    public static String versionFilePath;
    public static String apkUrl;
    public static boolean directDownDll = false;

    /** The game's resource packs, read from the app's own class-path resources, unpacked in order. */
    public static String[] resourceZips = {"/ResPack0.zip"};
    public static boolean skipUnpack = false;
    public static int unzipCount;
    public static String bundledResourcePath = "/SpecialRes.zip";
    public static String remoteResourcePath = "SpecialRes.zip";

    public static String errorMessage;
    public static String errorText;
}
