/*
 * Unpacks the archives listed in AppConstants.resourceZips into the app's external files
 * directory, one at a time on a background thread, and reports progress to Unity. unpackAll picks
 * the starting archive, and unpackFrom starts an UnpackThread that opens that archive as a
 * classpath resource and passes it to unzip. unzip posts message 6 to the handler on success or 8
 * on failure. Message 6 reports the finished index, advances currentIndex, records it in
 * AppConstants.unzipCount and the version file, and starts the next archive; message 8 retries the
 * current one. currentIndex, retryCount, url and errorMessage are shared between the worker thread
 * and the handler.
 */
package app.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.security.AssetCopier;

public class ResourceUnpacker {

    int zipIndex = 0;
    /**
     * Index of the archive being unpacked. The value -2 is set when unpacking is skipped or a
     * resource is missing, and the next message 6 turns it into -1; -1 also marks the end of a
     * full run.
     */
    int currentIndex = -2;
    /**
     * Retries made for the current archive; reset each time an archive completes.
     */
    int retryCount;
    String url;
    private Context context;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this object, and messages posted by the worker are handled there in order.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:

                            /**
                             * 通知unity层解压进度
                             */
                        try {
                            // Reports the index that just finished, before it is advanced, so
                            // Unity sees -2 on a skip or 0 to length-1 as each archive completes.
                            UnityPlayer.UnitySendMessage("(AndroidSDKCallback)", "", "" + currentIndex);
                        } catch (Exception e) {
                        }


                        try {
					currentIndex++;
					retryCount = 0;
					// A value that is still negative after the increment (-2 becomes -1) stops
					// here. Example with two archives: finishing index 0 gives 1, which is saved
					// and unpacked; finishing index 1 gives 2, which equals the length and ends
					// the run.
					if (currentIndex >= 0) {
						AppConstants.unzipCount=currentIndex;
						if (currentIndex < AppConstants.resourceZips.length){

							// The report carries unzipCount, the index that unpackAll resumes
							// from, and it is written before the next archive is opened.
							AssetCopier.writeText(buildReport(),AppConstants.versionFilePath);
                            unpackFrom(AppConstants.resourceZips[currentIndex]);
						}

						if (currentIndex == AppConstants.resourceZips.length) {
							currentIndex = -1;
                            AssetCopier.writeText(buildReport(),AppConstants.versionFilePath);
							stopWorker();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
                case 8:

					Log.e("", errorMessage);
					// Retries the same archive at most twice, because retryCount++ < 2 holds only
					// for 0 and 1, so there are three attempts in all; after that nothing further
					// is posted.
					if (currentIndex >= 0 && currentIndex < AppConstants.resourceZips.length && retryCount++ < 2)
					{

						unpackFrom(AppConstants.resourceZips[currentIndex]);
					}
					break;

			}

		}
	};



    String errorMessage;

    UnpackThread worker;

    public ResourceUnpacker(Context context) {
        this.context = context;
    }

    public void unpackAll() {

        // A skip goes through message 6 with -2, which reports -2 and ends without unpacking.
        if (AppConstants.skipUnpack) {
            currentIndex = -2;
            handler.sendEmptyMessage(6);
        } else if (needsUnpack()) {


            // A version change restarts from the first archive and drops any earlier progress.
            AppConstants.unzipCount=0;
            currentIndex = AppConstants.unzipCount;
            zipIndex = 0;
            unpackFrom(AppConstants.resourceZips[currentIndex]);

        } else if (AppConstants.unzipCount < AppConstants.resourceZips.length) {

            // Versions match but the run is unfinished, so it resumes at the recorded index.
            currentIndex = AppConstants.unzipCount;
            zipIndex = 0;
            unpackFrom(AppConstants.resourceZips[currentIndex]);

        } else {
            // Every archive is already unpacked, so this is reported the same way as a skip.
            currentIndex = -2;
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * True when the asset version is missing, empty or differs from the APK version, and only if
     * there is at least one archive; the length check keeps unpackAll from indexing an empty
     * array.
     */
    public boolean needsUnpack() {
        return (AppConstants.assetVersion == null || AppConstants.assetVersion.equals("")
                || !AppConstants.assetVersion.equals(AppConstants.apkVersion))
                && AppConstants.resourceZips.length > 0;
    }

    public void unpackFrom(String url) {
        // The worker thread reads url, so it must be set before the thread starts.
        this.url = url;

        try {
            // interrupt only flags the previous worker; the field then points at the new thread.
            if (worker != null) worker.interrupt();
            worker = new UnpackThread();
            worker.start();

        } catch (Exception e) {

        }
    }

    public void stopWorker() {
        if (worker != null) worker.interrupt();
    }

    /**
     * Entries are read in stream order. For each file entry the same ZipInputStream is read until
     * -1, which marks the end of that entry, not of the archive. Success posts 6, and an
     * IOException posts 8 with its message.
     */
    public void unzip(InputStream zipFile, String descDir) {

        ZipInputStream in;
        try {
            in = new ZipInputStream(zipFile);
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String entryName = entry.getName();

                if (entry.isDirectory()) {
                    // 1.是否为目录
                    String subDir = entryName.substring(0, entryName.length() - 1);
                    File fd = new File(descDir + File.separator + subDir);
                    // Entries whose canonical path falls outside descDir, such as names containing
                    // ../, are skipped and not written.
                    if (!isInsideDir(descDir, fd)) {
                        continue;
                    }
                    fd.mkdirs();

                } else {
                    File file = new File(descDir + File.separator + entryName);
                    if (!isInsideDir(descDir, file)) {
                        continue;
                    }
                    // An existing file at the path is removed first so that the entry replaces it.
                    if (file.exists()) {
                        AssetCopier.deleteRecursively(file, false);
                    }
                    try {
                        // 2.创建目录和文件
                        file.getParentFile().mkdirs();
                    } catch (Exception e) {
                    }
                    file.createNewFile();
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        int j;
                        byte[] buf = new byte[2048];
                        while ((j = in.read(buf)) != -1) {
                            fout.write(buf, 0, j);
                            fout.flush();
                        }
                    } finally {
                        fout.close();
                    }
                }

            }
            if (in != null) {
                in.close();
            }

            Log.e("tag", "解压成功了。。。。" + url);

            handler.sendEmptyMessage(6);


        } catch (FileNotFoundException e) {
            errorMessage = e.getMessage();
            handler.sendEmptyMessage(8);
            e.printStackTrace();
        } catch (IOException e) {
            errorMessage = e.getMessage();
            handler.sendEmptyMessage(8);
            e.printStackTrace();
        }

    }

    /**
     * Compares canonical paths, so . and .. are resolved before the check; the added separator
     * stops a sibling such as /files2 from matching /files.
     */
    private static boolean isInsideDir(String baseDir, File target) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }


    /**
     * Builds the JSON text saved to the version file; on a JSONException the fields already put
     * are still returned.
     */
    public String buildReport() {
        JSONObject root = new JSONObject();
        try {
            root.put("apkVersion", AppConstants.apkVersion);
            root.put("assestVersion", AppConstants.apkVersion);
            root.put("specialResVersion", UpdateManager.getInstance().downloader.localVersions.specialResVersion);
            root.put("dllVersion", AppConstants.dllVersion);
            root.put("unzipcount", AppConstants.unzipCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    private class UnpackThread extends Thread {
        public void run() {

            // The target is the app's folder under external storage, built from the package name.
            String dir = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/files/";
            try {
                // The archive name is looked up as a classpath resource relative to this class. A
                // null stream means it is absent, and the run ends through message 6 with -2
                // instead of a retry.
                final InputStream zipStream = this.getClass().getResourceAsStream(url);
                if (zipStream == null) {
                    Log.e("没有获得到资源", url);
                    currentIndex = -2;
                    handler.sendEmptyMessage(6);
                } else {
                    Log.e("tag", "" + url);
                    unzip(zipStream, dir);
                    zipStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                // The message shown to the user comes from the string resource named error_iodata,
                // looked up by name at runtime.
                AppConstants.errorMessage = context.getString(
                        context.getResources().getIdentifier("error_iodata", "string", context.getPackageName())
                );
                handler.sendEmptyMessage(8);
            }

        }

    }
}
