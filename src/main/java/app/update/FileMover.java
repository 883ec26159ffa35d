/*
 * Downloads the new APK into the app's external apk folder on a worker thread, then opens the
 * system installer on it through a content URI that the nested ApkProvider serves. startMove shows
 * the updating screen and then calls move. move interrupts any earlier worker, streams the
 * response to update_<version>.apk, posts percent progress on the main thread, and posts the
 * install intent once the stream ends. On a network or HTTP error, a game context gets no error
 * from here, while any other context gets the network error dialog.
 */
package app.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zt.MainActivityAbstractBase;

/**
 * Fetches the new APK from AppConstants.apkUrl and hands it to the system installer. Progress (0-100)
 * goes to Unity through DownLoadingAPK when the context is the game, else to the update screen.
 */
public class FileMover {

    /**
     * The install intent and ApkProvider.getType both report this MIME type, so the installer
     * treats the URI as a package.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private Context context;
    private Thread worker;
    /**
     * Progress, the error dialog and startActivity all go through this main-looper handler,
     * because the download runs on a worker thread.
     */
    private Handler main = new Handler(Looper.getMainLooper());

    public FileMover(Context context) {
        this.context = context;
    }

    public void startMove(String version) {
        UpdateView.getInstance().showUpdating();
        move(version);
    }

    public void move(final String version) {
        stopMove();
        worker = new Thread() {
            @Override
            public void run() {
                // The version only names the file: version "1.2.0" gives update_1.2.0.apk, while
                // AppConstants.apkUrl decides what is fetched.
                File apk = new File(apkDir(context), "update_" + version + ".apk");
                HttpURLConnection conn = null;
                try {
                    // apkUrl is read on the worker thread when it connects, so it has to be set
                    // before move runs.
                    conn = (HttpURLConnection) new URL(AppConstants.apkUrl).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + conn.getResponseCode() + " " + AppConstants.apkUrl);
                    int total = conn.getContentLength();
                    apk.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buf = new byte[8192];
                        int n, done = 0;
                        while ((n = in.read(buf)) != -1) {
                            // An interrupted download returns without installing and without an
                            // error, leaving the partial file in place.
                            if (isInterrupted())
                                return;
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0)
                                progress(done * 100f / total);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // Reached only after the whole body is written and both streams are closed.
                    install(apk);
                } catch (IOException e) {
                    e.printStackTrace();
                    // When the context is the game activity, the failure is only logged here.
                    if (!(context instanceof MainActivityAbstractBase))
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                UpdateView.getInstance().showNetworkErrorDialog();
                            }
                        });
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        };
        worker.start();
    }

    public void stopMove() {
        if (worker != null)
            worker.interrupt();
    }

    private void progress(final float percent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof MainActivityAbstractBase)
                    ((MainActivityAbstractBase) context).DownLoadingAPK(percent);
                else
                    UpdateView.getInstance().updateProgress(percent);
            }
        });
    }

    private void install(File apk) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".apk" and has to match ApkProvider's authority
        // in the manifest; the last path segment is the file name that ApkProvider opens.
        intent.setDataAndType(Uri.parse("content://" + context.getPackageName() + ".apk/" + apk.getName()), APK_TYPE);
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read from ApkProvider, and NEW_TASK
        // lets a context that is not an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        main.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    static File apkDir(Context context) {
        // Shared by move and ApkProvider, so the file that is written and the file that is served
        // resolve to the same folder.
        return new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/apk/");
    }

    /** Serves the downloaded APK to the installer, which takes no file:// address. */
    public static class ApkProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(apkDir(getContext()), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return APK_TYPE;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The provider only serves files; queries, inserts, deletes and updates change
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
