package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the push SDK (Getui) without its server: keeps each app's client id, on/off state and
 * tags, and answers setTag with 0 or its error codes.
 */
public class PushManager {
    static final int MAX_TAGS = 200;
    static final long MIN_TAG_INTERVAL_MS = 1000;

    private static final PushManager INSTANCE = new PushManager();

    private static class App {
        String clientId = UUID.randomUUID().toString().replace("-", "");
        boolean on = true;
        Set<String> tags = new HashSet<String>();
        long lastTagTime;
    }

    private final Map<String, App> apps = new HashMap<String, App>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private synchronized App app(Context context, boolean create) {
        App app = apps.get(context.getPackageName());
        if (app == null && create) {
            app = new App();
            apps.put(context.getPackageName(), app);
        }
        return app;
    }

    /** Gives the app its client id (kept on later starts) and starts the app's push service. */
    public void initialize(Context context, Class<?> service) {
        app(context, true);
        context.startService(new Intent(context, service));
    }

    /** No messages ever come: there is no push server. */
    public void registerPushIntentService(Context context, Class<?> service) {
    }

    /** null before initialize. */
    public String getClientid(Context context) {
        App app = app(context, false);
        return app == null ? null : app.clientId;
    }

    public synchronized void turnOnPush(Context context) {
        app(context, true).on = true;
    }

    public synchronized void turnOffPush(Context context) {
        app(context, true).on = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        App app = app(context, false);
        return app != null && app.on;
    }

    /**
     * Replaces the app's tags. 20004 before initialize, 20006 an empty tag (or none), 20001 more
     * than MAX_TAGS, 20003 a tag given twice, 20002 within MIN_TAG_INTERVAL_MS of the last accepted
     * call; else 0.
     */
    public synchronized int setTag(Context context, Tag[] tags, String sn) {
        App app = app(context, false);
        if (app == null) return 20004;
        if (tags == null || tags.length == 0) return 20006;
        if (tags.length > MAX_TAGS) return 20001;
        Set<String> names = new HashSet<String>();
        for (Tag tag : tags) {
            if (tag == null || tag.getName() == null || tag.getName().isEmpty()) return 20006;
            if (!names.add(tag.getName())) return 20003;
        }
        long now = System.currentTimeMillis();
        if (now - app.lastTagTime < MIN_TAG_INTERVAL_MS) return 20002;
        app.lastTagTime = now;
        app.tags = names;
        return 0;
    }
}
