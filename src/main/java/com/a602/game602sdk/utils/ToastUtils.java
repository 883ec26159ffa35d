package com.a602.game602sdk.utils;

import android.app.Activity;
import android.widget.Toast;

/** Shows a short message over the activity that the SDK registered (Game602Sdk.regest). */
public class ToastUtils {
    public static void showText(String text) {
        Activity activity = ActivityManagerUtils.getAppManager().currentActivity();
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
