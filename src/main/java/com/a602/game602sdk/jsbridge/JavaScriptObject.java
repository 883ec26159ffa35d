package com.a602.game602sdk.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.a602.game602sdk.Game602Sdk;

/** The red-bag page's bridge, known to the page as AndroidObject. */
public class JavaScriptObject {
    private final Activity activity;

    public JavaScriptObject(Activity activity) {
        this.activity = activity;
    }

    /** The page asks to bind WeChat, where red-bag money is paid out. Called on a WebView thread. */
    @JavascriptInterface
    public void bindWx() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Game602Sdk.getIntence().wxLogin();
            }
        });
    }
}
