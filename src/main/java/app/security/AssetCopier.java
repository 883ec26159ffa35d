/*
 * Copies an asset file or a whole asset folder tree out of the APK to a disk path on a background
 * thread, then reports the outcome once on the main thread. copyAssetsAsync starts the thread and
 * returns the copier so the caller can chain setCopyListener. finish and setCopyListener both lead
 * into answer under the copier's lock, so the listener fires after whichever of the two happens
 * last. deleteRecursively, readAll and writeText are static helpers that share no state with the
 * copy.
 */
package app.security;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Copies an asset file or folder out of the APK on a worker thread, and holds the file helpers of
 * the hot update.
 */
public class AssetCopier {

    public interface CopyListener {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    private final Context context;
    private CopyListener listener;
    /**
     * done and error are written by the worker in finish and read in answer, and both are touched
     * only while the copier's lock is held.
     */
    private boolean done;
    private String error;

    private AssetCopier(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new copier each time, so that each copy answers its own listener. */
    public static AssetCopier getInstance(Context context) {
        return new AssetCopier(context);
    }

    public AssetCopier copyAssetsAsync(final String src, final String dest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                try {
                    copy(context.getAssets(), src, new File(dest));
                } catch (IOException e) {
                    // String.valueOf turns a null exception message into the text "null", so
                    // failure stays non-null and the run still counts as failed.
                    failure = String.valueOf(e.getMessage());
                }
                finish(failure);
            }
        }).start();
        return this;
    }

    public synchronized void setCopyListener(CopyListener listener) {
        this.listener = listener;
        answer();
    }

    private synchronized void finish(String failure) {
        done = true;
        error = failure;
        answer();
    }

    /** Answers on the main thread once both the copy has ended and the listener is set. */
    private void answer() {
        // Called from both setCopyListener and finish, it does nothing until both have happened. A
        // listener set before the copy ends waits for finish, and one set afterwards gets the
        // stored result at once.
        if (!done || listener == null) return;
        final CopyListener l = listener;
        final String failure = error;
        // Clearing the listener stops the same listener from being answered twice. A listener set
        // later is still answered with the stored result, because done stays true.
        listener = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) l.onSuccess();
                else l.onFailure(failure);
            }
        });
    }

    private static void copy(AssetManager assets, String src, File dest) throws IOException {
        // AssetManager.list gives a folder's children and an empty array for a plain file, so a
        // non-empty list marks a folder whose children are copied under dest by recursion.
        String[] names = assets.list(src);
        if (names != null && names.length > 0) {
            dest.mkdirs();
            for (String name : names) {
                copy(assets, src + "/" + name, new File(dest, name));
            }
            return;
        }
        File parent = dest.getParentFile();
        // Creates the folders a single-file copy needs: copying "data/a.txt" to /x/y/a.txt makes
        // /x/y first.
        if (parent != null) parent.mkdirs();
        InputStream in = assets.open(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            // The nested finally blocks close the output before the input, and they close the
            // input even when opening the output file throws.
            in.close();
        }
    }

    /** Deletes file, or a folder with all it holds; keepRoot keeps the folder itself, emptied. */
    public static void deleteRecursively(File file, boolean keepRoot) {
        // listFiles returns null for a plain file or an unreadable folder, so a plain file skips
        // the loop and is just deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child, false);
            }
        }
        // With keepRoot true only the contents go: deleting a folder res this way leaves res in
        // place and empty.
        if (!keepRoot) file.delete();
    }

    public static String readAll(BufferedReader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) > 0) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    public static void writeText(String content, String path) throws IOException {
        // Writes UTF-8 whatever the device's default charset is, and replaces any file already at
        // path.
        Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }
}
