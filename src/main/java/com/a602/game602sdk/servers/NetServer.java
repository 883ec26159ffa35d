/*
 * One shared instance runs every request on a single worker thread, so requests go out one at a
 * time in the order they were posted. Each request is tracked as a Pending entry in a list guarded
 * by the instance's lock. The answer is posted back to the main thread, where the entry is removed
 * and its dropped flag decides whether the callback runs.
 */
package com.a602.game602sdk.servers;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's request runner: posts form fields to the server off the main thread and hands the
 * answer's text back on the main thread (null when the request failed). close(tag) drops the
 * pending requests made with that tag, close(null) every pending request.
 */
public class NetServer {
    private static NetServer netServer;

    public interface Callback {
        void onAnswer(String body);
    }

    private ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's lock: post adds entries, close removes them, and the main-thread
     * delivery removes its entry when the answer arrives.
     */
    private final List<Pending> pending = new ArrayList<>();

    private static final class Pending {
        Object tag;
        Future<?> future;
        /**
         * Volatile because close sets it under the lock while the main thread reads it outside the
         * lock.
         */
        volatile boolean dropped;
    }

    private NetServer() {
    }

    public static synchronized NetServer getIntence() {
        if (netServer == null) {
            netServer = new NetServer();
        }
        return netServer;
    }

    public synchronized void init() {
        // post calls init itself, so calling init first is optional; a shut-down executor is
        // replaced with a fresh one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /** Posts params (form-encoded) to url; the answer reaches callback on the main thread. */
    public synchronized void post(Object tag, final String url, final Map<String, String> params, final Callback callback) {
        init();
        final Pending request = new Pending();
        request.tag = tag;
        pending.add(request);
        // The future is set while post still holds the lock, and close needs the same lock, so
        // close never meets an entry whose future is still null.
        request.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                final String body = send(url, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (NetServer.this) {
                            pending.remove(request);
                        }
                        // Cancelling cannot stop a delivery that was already posted, so the
                        // dropped flag is what keeps a closed request's callback from running. A
                        // null body means the request failed.
                        if (!request.dropped && callback != null) {
                            callback.onAnswer(body);
                        }
                    }
                });
            }
        });
    }

    public synchronized void close(Object tag) {
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
            Pending request = it.next();
            // Tags match by identity, not equals: two distinct String objects with the same text
            // do not match.
            if (tag == null || tag == request.tag) {
                request.dropped = true;
                request.future.cancel(true);
                it.remove();
            }
        }
    }

    private static String send(String address, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Keys and values are URL-encoded as UTF-8, so key "a b" with value "x&y"
                    // becomes a+b=x%26y; a null value is sent as an empty one.
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success; any other code, 201 included, gives null just like a
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
