/*
 * Shows a web page in the SDK's styled dialog. showDia builds the view from layout resources
 * looked up by name and turns on JavaScript and DOM storage. It lets a subclass add to the WebView
 * through setUp, loads the url, and hands the view to show, which sets the title and makes the
 * close word dismiss the dialog.
 */
package com.a602.game602sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.a602.game602sdk.utils.CommonUtils;

/** A dialog with a title and a web page (the float menu's entries). */
public class WebViewDialog {
    protected final Activity activity;
    private final String title;
    private final String url;

    protected WebViewDialog(Activity activity, String title, String url) {
        this.activity = activity;
        this.title = title;
        this.url = url;
    }

    public static WebViewDialog getIntence(Activity activity, String title, String url) {
        return new WebViewDialog(activity, title, url);
    }

    public void showDia() {
        // Layout and view ids are looked up by name at run time. A name missing from the game's
        // resources gives id 0, and then the inflate or the cast below fails.
        View view = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_dia_web_layout"), null);
        WebView webView = (WebView) view.findViewById(CommonUtils.getVId(activity, "web_dia"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside the dialog, not in the system browser.
        webView.setWebViewClient(new WebViewClient());
        // setUp runs before loadUrl, so anything it adds, such as a JavaScript interface, is in
        // place when the page first loads.
        setUp(webView);
        webView.loadUrl(url);
        show(activity, view, title);
    }

    /** Shows view, with this title, in the SDK's dialog; its close word dismisses it. */
    static void show(Activity activity, View view, String title) {
        ((TextView) view.findViewById(CommonUtils.getVId(activity, "tv_dia_title"))).setText(title);
        final Dialog dialog = new Dialog(activity, CommonUtils.getStyleId(activity, "s602_activity_dialog"));
        dialog.setContentView(view);
        dialog.show();
        view.findViewById(CommonUtils.getVId(activity, "tv_dia_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Empty hook for subclasses, called once for each showDia.
     */
    protected void setUp(WebView webView) {
    }
}
