/*
 * A lazily created singleton starts a new thread for each setImage call. load downloads and
 * decodes the picture there, and the bitmap is posted through a main-looper Handler because views
 * may only be changed on the main thread.
 */
package com.a602.game602sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads a picture from its address off the main thread and sets it on the main thread. */
public class ImageUtils {
    private static ImageUtils imageUtils;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageUtils() {
    }

    public static synchronized ImageUtils getIntence() {
        if (imageUtils == null) {
            imageUtils = new ImageUtils();
        }
        return imageUtils;
    }

    /**
     * An empty url returns at once, and the context is not used. A failed download leaves the
     * view's current picture in place.
     */
    public void setImage(Context context, final ImageView imageView, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 s, so a server that never answers ends the worker thread instead
            // of leaving it blocked.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 yields null, as does any exception. decodeStream also
            // returns null for data it cannot decode.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
