package com.a602.game602sdk.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/** The game's activities that the SDK registered; the last one is the current one. */
public class ActivityManagerUtils {
    private static ActivityManagerUtils manager;
    private final Stack<Activity> activities = new Stack<>();

    private ActivityManagerUtils() {
    }

    public static synchronized ActivityManagerUtils getAppManager() {
        if (manager == null) {
            manager = new ActivityManagerUtils();
        }
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** The current activity, or null. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.lastElement();
    }

    /** Closes the current activity. */
    public void finishActivity() {
        if (!activities.isEmpty()) {
            activities.pop().finish();
        }
    }

    /** Closes every registered activity (the game is leaving). */
    public void AppExit(Context context) {
        while (!activities.isEmpty()) {
            activities.pop().finish();
        }
    }
}
