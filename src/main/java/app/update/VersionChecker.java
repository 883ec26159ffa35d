/*
 * Works out which app, script and resource versions are installed and which the server offers, and
 * compares them part by part. startVersionCheck records the installed app version, fixes the
 * version file path on external storage and starts a background thread. That thread reads the
 * local version file, falling back to defaults, then downloads and decodes the remote config,
 * sending empty message 2 when a matching entry is found and message 3 on failure. Results live in
 * localVersions, remoteVersions and newVersionInfo and are mirrored into static AppConstants
 * fields; the compare methods and saveVersionFile read these, so they only mean something once the
 * thread has filled them in.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.security.AppMetaReader;
import app.security.AssetCopier;

/** 版本检测类
 *
 * 包含本地版本和远程版本的信息,以及对应版本比较算法
 *
 *
 * @see VersionInfo
 */
public class VersionChecker {

    /**
     * Version strings as read from JSON or manifest metadata; compareVersions treats them as
     * dot-separated integers.
     */
    public class VersionInfo {
        public String apkVersion;
        public String dllVersion;
        public String dllUrl;
        public String assestVersion;
        public String specialResVersion;
        public String specialResUrl;
    }

    public class NewVersionInfo {
        public String newVersion;
        public String resUrl;
    }

    Context context;
    private Handler handler;
    /**
     * Filled from the local version file or, failing that, from defaults in
     * setDefaultLocalVersion.
     */
    public VersionInfo localVersions;
    /**
     * Only the dll and special-resource fields are filled, by fetchRemoteVersion.
     */
    public VersionInfo remoteVersions;
    public NewVersionInfo newVersionInfo;
    public File versionFile;

    String errorMessage;

    CheckThread checkThread;

    /**
     * True when the installed version name has at most three dot-separated parts;
     * fetchRemoteVersion then appends ".0" to build its first lookup key.
     */
    boolean simpleVersion = true;

    public VersionChecker(Context ctx, Handler versionHandler) {
        context = ctx;
        handler = versionHandler;

        localVersions = new VersionInfo();
        remoteVersions = new VersionInfo();
        newVersionInfo = new NewVersionInfo();
    }

    /**
     * The order matters: the app version and simpleVersion must be known and versionFile set
     * before the thread reads the file and builds the lookup key.
     */
    public void startVersionCheck() {
        UpdateManager.getInstance().loadResult = AppConstants.LoadResult.LoadVersion;
        loadAppVersion();

        prepareVersionFile();

        // Any earlier check thread is interrupted before the new one takes its place in
        // checkThread.
        stopVersionCheck();
        checkThread = new CheckThread();
        checkThread.start();
    }

    public void stopVersionCheck() {
        if (checkThread != null) {
            checkThread.interrupt();
        }
    }

    public void loadAppVersion() {
        try {
            AppConstants.apkVersion = context.getPackageManager().getPackageInfo(AppConstants.packageName, 0).versionName;
            String[] verTokens = AppConstants.apkVersion.split("\\.");
            if (verTokens.length > 3) {
                simpleVersion = false;
                AppConstants.shortVersion = verTokens[0] + "." + verTokens[1] + "." + verTokens[2];
            } else {
                simpleVersion = true;
                AppConstants.shortVersion = AppConstants.apkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    void prepareVersionFile() {
        // Directory is <external storage>/Android/data/<package>/version/, created when missing;
        // its file path is also published in AppConstants.versionFilePath.
        String versionPathString = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/version/";
        File fDir = new File(versionPathString);
        if (!fDir.exists()) fDir.mkdirs();
        versionFile = new File(fDir, "VersionFile.json");
        AppConstants.versionFilePath = versionFile.getPath();
    }

    void readLocalVersionFile() {
        if (versionFile.exists()) {
            BufferedReader reader = null;
            JSONObject jObj;
            try {
                // autoUpdate is cleared only when a version file exists; every fallback path to
                // setDefaultLocalVersion sets it back to true.
                UpdateManager.getInstance().autoUpdate = false;
                reader = new BufferedReader(new FileReader(versionFile));
                String json = AssetCopier.readAll(reader);
                jObj = new JSONObject(json);
                // getString and getInt throw on a missing key, and the catch then replaces every
                // field with defaults, so a partly valid file counts as no file at all.
                localVersions.dllVersion = jObj.getString("dllVersion");
                localVersions.assestVersion = jObj.getString("assestVersion");
                localVersions.apkVersion = jObj.getString("apkVersion");
                localVersions.specialResVersion = jObj.getString("specialResVersion");
                AppConstants.unzipCount = jObj.getInt("unzipcount");

                if (localVersions.dllVersion == null || localVersions.dllVersion.equals("")) {
                    setDefaultLocalVersion();
                }
            } catch (Exception e) {
                e.printStackTrace();
                setDefaultLocalVersion();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            setDefaultLocalVersion();
        }

        // 设置资源和脚本的当前版本
        AppConstants.assetVersion = localVersions.assestVersion;
        AppConstants.dllVersion = localVersions.dllVersion;
    }

    /**
     * Defaults are "1" for the app, asset and special versions, the manifest DLLVERSION value for
     * the script version, and an unzip count of 0; the data directories are created as well.
     */
    public void setDefaultLocalVersion() {
        AppConstants.unzipCount = 0;
        localVersions.apkVersion = "1";
        localVersions.dllVersion = AppMetaReader.readMetaValue(context, "DLLVERSION");
        localVersions.assestVersion = "1";
        localVersions.specialResVersion = "1";
        UpdateManager.getInstance().autoUpdate = true;

        // 创建数据目录
        String filePath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName();
        createDataDirs(filePath);
    }

    public void createDataDirs(String targetPath) {
        // mkdirs also creates missing parents, so targetPath itself need not exist.
        new File(targetPath + "/files/Android/").mkdirs();
        new File(targetPath + "/files/Audio/").mkdirs();
        new File(targetPath + "/files/Map/").mkdirs();
        new File(targetPath + "/files/MiniMap/").mkdirs();
        new File(targetPath + "/files/Model/").mkdirs();
        new File(targetPath + "/files/ScaleMap/").mkdirs();
        new File(targetPath + "/files/Table/").mkdirs();
        new File(targetPath + "/version/").mkdirs();
    }

    /**
     * Returns true only when a config entry matches; a non-200 answer, a missing entry or any
     * exception sends message 3 and returns false. Connect and read each time out after 7 s.
     */
    boolean fetchRemoteVersion() {
        InputStream in = null;
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        JSONObject jObjVer = null;
        try {
            conn = (HttpURLConnection) new URL(AppConstants.configUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(7000);
            conn.setUseCaches(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));

                // The body is passed through CharMap.decodeConfig before it is parsed as JSON; the
                // decoded text is also kept in AppConstants.versionJson.
                String jsonString = CharMap.decodeConfig(AssetCopier.readAll(reader));
                JSONObject jObjBigVer = new JSONObject(jsonString);
                AppConstants.versionJson = jObjBigVer.toString();
                JSONArray verArray = jObjBigVer.getJSONArray("VersionList");
                AppConstants.apkUrl = jObjBigVer.getString("APKURL");

                Map<String, String> verMap = new HashMap<String, String>();
                // Entries are keyed by their "version" field; for a duplicate key the later entry
                // wins.
                for (int i=0;i<verArray.length();i++) {
                    JSONObject jObj = verArray.getJSONObject(i);
                    verMap.put(jObj.getString("version"), jObj.toString());
                }

                // 获取对应的版本
                String versionString = AppConstants.apkVersion;
                if (simpleVersion) versionString += ".0";
                if (verMap.containsKey(versionString)) {
                    jObjVer = new JSONObject(verMap.get(versionString));
                } else if (verMap.containsKey(AppConstants.shortVersion)) {
                    jObjVer = new JSONObject(verMap.get(AppConstants.shortVersion));
                } else if (verMap.containsKey("default")) {
                    jObjVer = new JSONObject(verMap.get("default"));
                } else {
                    Log.e("错误","未找到对应配置信息");
                    handler.sendEmptyMessage(3);
                }

                reader.close();
                in.close();
                conn.disconnect();

                // 赋值远程版本
                if (jObjVer != null) {
                    remoteVersions.dllVersion = jObjVer.getString("dllVersion");
                    // File names are appended straight to resUrl, so the configured resUrl must
                    // end with a path separator.
                    remoteVersions.dllUrl = jObjVer.getString("resUrl") + "Assembly-CSharp.dll";
                    remoteVersions.specialResVersion = jObjVer.getString("specialResVersion");
                    remoteVersions.specialResUrl = jObjVer.getString("resUrl") + "SpecialRes.zip";

                    newVersionInfo.newVersion = jObjVer.getString("newVersion");
                    newVersionInfo.resUrl = jObjVer.getString("resUrl");

                    // cdnVersion and IsDirectDownDll are optional; when absent the AppConstants
                    // values stay as they were.
                    if (jObjVer.has("cdnVersion"))
                        AppConstants.voiceVersion = jObjVer.getInt("cdnVersion"); // CDN版本号

                    if (jObjVer.has("IsDirectDownDll")) {
                        // 直接下载脚本
                        AppConstants.directDownDll = jObjVer.getString("IsDirectDownDll").equals("true");
                    }

                    return true;
                }
            } else {
                conn.disconnect();
                handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
            handler.sendEmptyMessage(3);
            e.printStackTrace();
        } finally {
            // Runs on every path, including after a successful return.
            try {
                if (reader != null) reader.close();
                if (in != null) in.close();
                if (conn != null) conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void checkFirstInstall() {
        // A result of 1 means the installed version is above the recorded one, which also holds
        // when no file existed and the default "1" was recorded.
        if (compareApkVersion() == 1) {
            Log.d("Android", "Installation");
            UpdateManager.getInstance().localFallback = true;
        }
    }

    public void initVersionsFromResources() {
        // Takes the script and special-resource versions from manifest metadata, then removes the
        // old Version.json.
        localVersions.dllVersion = AppMetaReader.readMetaValue(context, "DLLVERSION");
        localVersions.specialResVersion = AppMetaReader.readMetaValue(context, "SPECIALVERSION");
        deleteOldVersionFile();
    }

    /**
     *
     * 比较安装软件的版本和版本文件中记录的版本 return 1 说明安装版本高  0 说明两者相等 -1 说明记录版本高
     *
     */
    public int compareApkVersion() {
        return compareVersions(AppConstants.apkVersion, localVersions.apkVersion);
    }

    /**
     * 比较DLL版本
     * return 1 说明本地版本高  0 说明本地版本和服务器版本相等 -1 说明服务器版本高
     *
     */
    public int compareDllVersion() {
        return compareVersions(localVersions.dllVersion, remoteVersions.dllVersion);
    }

    /**
     * 比较安装版本和远程的包体版本
     *
     */
    public int compareApkWithRemoteSpecial() {
        return compareVersions(AppConstants.apkVersion, remoteVersions.specialResVersion);
    }

    public int compareLocalSpecialRes() {
        return compareVersions(localVersions.specialResVersion, remoteVersions.specialResVersion);
    }

    public int compareVersions(String localVersion, String remoteVersion) {
        // Null or empty inputs count as "1"; the shorter list is padded with "0" parts, and the
        // first differing part decides. "1.2" against "1.10.0" pads to "1.2.0", and 2 < 10 gives
        // -1; "1.0" against "1" gives 0.
        if (localVersion == null || localVersion.equals("")) localVersion = "1";
        if (remoteVersion == null || remoteVersion.equals("")) remoteVersion = "1";

        List<String> local = splitVersion(localVersion);
        List<String> server = splitVersion(remoteVersion);

        //  补齐版本号长度后按版本号顺序往下比较
        if (local.size() > server.size()) {
            int counter = local.size() - server.size();
            while (counter > 0) {
                server.add("0");
                counter--;
            }
        } else if (local.size() < server.size()) {
            int counter = server.size() - local.size();
            while (counter > 0) {
                local.add("0");
                counter--;
            }
        }

        int flag = 0;
        for (int i = 0; i < local.size(); i++) {
            // Each part goes through Integer.parseInt, so a non-numeric or empty part throws
            // NumberFormatException out of the compare methods.
            int localVal = Integer.parseInt(local.get(i));
            int serverVal = Integer.parseInt(server.get(i));

            if (localVal != serverVal) {
                flag = localVal < serverVal ? -1 : 1;
                break;
            }
        }

        return flag;
    }

    List<String> splitVersion(String versionString) {
        List<String> versions = new ArrayList<String>();
        // String.split drops trailing empty strings, so "1.2." gives two parts, while "1..2" keeps
        // an empty middle part.
        String[] verStrings = versionString.split("\\.");
        for (int i = 0; i < verStrings.length; ++i) {
            versions.add(verStrings[i]);
        }
        return versions;
    }


    /**
     * Needs versionFile set by prepareVersionFile; write failures are only printed.
     */
    public void saveVersionFile() {
        try {
            String versionContent = buildVersionJson();
            AssetCopier.writeText(versionContent, versionFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String buildVersionJson() {
        JSONObject jObj = new JSONObject();
        try {
            // Records the installed app version, not localVersions.apkVersion, so after a save
            // compareApkVersion returns 0 until the installed version changes.
            jObj.put("apkVersion", AppConstants.apkVersion);
            jObj.put("assestVersion", localVersions.assestVersion);
            jObj.put("specialResVersion", localVersions.specialResVersion);
            jObj.put("dllVersion", localVersions.dllVersion);
            jObj.put("unzipcount", AppConstants.unzipCount);

            // 赋值版本号
            AppConstants.assetVersion = localVersions.assestVersion;
            AppConstants.dllVersion = localVersions.dllVersion;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    public void deleteOldVersionFile() {
        // Looks for Version.json under <external storage>/Android/data/<package>/files/ and
        // deletes it only when both the folder and the file exist.
        String targetPath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/files/";
        File targetDir = new File(targetPath);
        if (targetDir.exists()) {
            File oldFile = new File(targetDir, "Version.json");
            if (oldFile.exists()) {
                AssetCopier.deleteRecursively(oldFile, false);
            }
        }
    }

    private class CheckThread extends Thread {

        @Override
        public void run() {
            try {
                // Local versions are read first so the fetch and any later compare see them filled
                // in.
                readLocalVersionFile();

                if (fetchRemoteVersion()) {
                    handler.sendEmptyMessage(2);
                    // Message 2 is sent only after a successful fetch; the short sleep is the
                    // thread's only point that reacts to an interrupt, and the resulting
                    // InterruptedException just ends run.
                    sleep(30);
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
