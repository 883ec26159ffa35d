/*
 * Writes the game's script DLL to the app's external files/Dll folder on a worker thread, from
 * either the packaged asset or a download, and reports through the caller's Handler. startLoad and
 * retryLoad each interrupt any earlier worker before starting a new one. Both feed their stream
 * into save, which counts bytes, posts progress and stops early when the worker is interrupted.
 * retryLoad reuses the url that startDownload stored last.
 */
package app.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts the game's script DLL in place: the one that ships with the app (asset Assembly-CSharp.dll;
 * message 9, or 10) or a newer one from the CDN (progress as message 1 with arg1 done and arg2
 * total, then 4, or 5 on failure).
 */
public class DllLoader {

    private Context context;
    private Handler handler;
    private String url;
    private Thread worker;
    /**
     * A fixed path under external storage's Android/data/<package>/files/Dll; each load overwrites
     * the same file.
     */
    File dllFile;

    public DllLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        dllFile = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + context.getPackageName() + "/files/Dll/Assembly-CSharp.dll");
    }

    public void startLoad() {
        stopLoad();
        worker = new Thread() {
            @Override
            public void run() {
                try {
                    // A total of -1 turns off progress for the packaged copy. When save returns
                    // false after an interrupt, neither 9 nor 10 is sent.
                    if (save(context.getAssets().open("Assembly-CSharp.dll"), -1))
                        handler.sendEmptyMessage(9);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(10);
                }
            }
        };
        worker.start();
    }

    public void startDownload(String url) {
        this.url = url;
        retryLoad();
    }

    public void retryLoad() {
        stopLoad();
        worker = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200 becomes an IOException, so it ends in the same
                    // failure message 5 as a network error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                    // getContentLength is -1 when the server sends no length; save then treats the
                    // total as unknown and posts no progress.
                    if (save(conn.getInputStream(), conn.getContentLength()))
                        handler.sendEmptyMessage(4);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        };
        worker.start();
    }

    public void stopLoad() {
        // Does not wait for the old worker to end; that worker sees the flag in save before its
        // next write.
        if (worker != null)
            worker.interrupt();
    }

    /** Writes in to the DLL's place; false when stopped on the way. */
    private boolean save(InputStream in, int total) throws IOException {
        // Creates the Dll folder if it is missing; FileOutputStream then truncates any earlier
        // DLL.
        dllFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(dllFile);
        try {
            byte[] buf = new byte[8192];
            int n, done = 0;
            while ((n = in.read(buf)) != -1) {
                // Checked before each write, so an interrupted load leaves a partly written file
                // and returns false without sending a message.
                if (Thread.currentThread().isInterrupted())
                    return false;
                out.write(buf, 0, n);
                done += n;
                if (total > 0)
                    handler.obtainMessage(1, done, total).sendToTarget();
            }
            return true;
        } finally {
            out.close();
            // Both streams are closed even when reading or writing throws, the output first.
            in.close();
        }
    }
}
