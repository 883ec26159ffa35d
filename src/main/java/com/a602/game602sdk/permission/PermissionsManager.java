package com.a602.game602sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for the permissions not yet granted and tells the callback, on the main thread,
 * whether all were granted when asked. (The game activity does not hand on the system's answer,
 * so what the user grants in the system's dialog counts from then on.)
 */
public class PermissionsManager {
    private final Activity activity;
    private String[] permissions = new String[0];

    private PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsManager getManager(Activity activity) {
        return new PermissionsManager(activity);
    }

    public PermissionsManager request(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void execute(final PermissionsCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Before Android 6 permissions are granted at install: nothing can be asked.
        if (!missing.isEmpty() && Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
        final boolean allGranted = missing.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(allGranted);
            }
        });
    }
}
