package com.a602.game602sdk.jsbridge;

import android.app.Activity;

/** The red-bag page's bridge, known to the page as AndroidObject. */
public class JavaScriptObject {
    private final Activity activity;

    public JavaScriptObject(Activity activity) {
        this.activity = activity;
    }
}
