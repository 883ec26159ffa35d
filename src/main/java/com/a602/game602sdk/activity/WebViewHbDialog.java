/*
 * Creation goes only through getIntence, since the constructor is private; showDia is inherited
 * and calls the setUp below before the page loads.
 */
package com.a602.game602sdk.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.a602.game602sdk.jsbridge.JavaScriptObject;

/** The red-bag page: a WebViewDialog whose page reaches the SDK through JavaScriptObject. */
public class WebViewHbDialog extends WebViewDialog {

    private WebViewHbDialog(Activity activity, String title, String url) {
        super(activity, title, url);
    }

    public static WebViewHbDialog getIntence(Activity activity, String title, String url) {
        return new WebViewHbDialog(activity, title, url);
    }

    @Override
    protected void setUp(WebView webView) {
        // A new bridge for each dialog, bound to the activity the dialog was made with.
        webView.addJavascriptInterface(new JavaScriptObject(activity), "AndroidObject");
    }
}
