/*
 * Builds and shows the SDK's dialogs over a game Activity: a bind prompt, an exit confirmation, a
 * left-docked WebView drawer, a loading spinner, a generic message box and two notice boxes. Each
 * method inflates a layout it finds by name through CommonUtils, sizes parts with ViewSizeUtils,
 * builds a Dialog and returns it so callers can dismiss it later. Button handlers drive the
 * Game602Sdk singleton by hiding or restoring its float view, setting action codes and calling
 * wxLogin. The drawer shares the spinner from showLoading with its WebView callbacks and keeps
 * itself in the static dialogLeft.
 */
package com.a602.game602sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.a602.game602sdk.Game602Sdk;
import com.a602.game602sdk.activity.WebViewHbDialog;
import com.a602.game602sdk.bean.ExitBean;
import com.a602.game602sdk.bean.GameUserBean;
import com.a602.game602sdk.bean.RoleInfo;
import com.a602.game602sdk.bean.Statistic;
import com.a602.game602sdk.jsbridge.JavaScriptObject;
import com.a602.game602sdk.view.RadiuImageView;

public class DialogUtils {

    /**
     * Holds the last drawer built by showLeftDia. Every drawer's close button reads this field
     * when clicked, so after a second call an older drawer's button would dismiss the newer one.
     */
    private static Dialog dialogLeft;

    /**
     * 绑定微信窗
     */
    public static Dialog showBindWx(final Activity context) {
        View view = View.inflate(context, CommonUtils.getLyoutId(context, "s602_dia_bind_wx_layout"), null);
        RelativeLayout rlaDiaBdWxLayout = (RelativeLayout) view.findViewById(CommonUtils.getVId(context, "rla_dia_bdwx_layout"));
        ViewSizeUtils.setSizeL(context, rlaDiaBdWxLayout, 360, 310, 0, 0, 0, 0);
        View btnBdWx = view.findViewById(CommonUtils.getVId(context, "btn_right_now_bind"));
        View btnBdWy = view.findViewById(CommonUtils.getVId(context, "btn_bind_ljxq"));
        // Back key and outside touches are both disabled, so the two buttons below are the only
        // ways out.
        final Dialog dialog = new Dialog(context, CommonUtils.getStyleId(context, "activity_login"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        btnBdWy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // All three beans are dereferenced without checks, so this click needs each of
                // them already stored in ToolsBeanUtils.
                GameUserBean gameUserBean = ToolsBeanUtils.getIntence().getGameUserBean();
                Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
                RoleInfo roleInfo = ToolsBeanUtils.getIntence().getRoleInfo();
                StringBuffer stringBuffer = new StringBuffer();
                // SHOW_FLAOT_VIEW_HB already ends in '?', so the first parameter goes on with no
                // separator. For example, token T, game 5 and server 3 give
                // ...redbagTsak/index?login_token=T&game_id=5&serverid=3.
                stringBuffer.append(UrlUtils.SHOW_FLAOT_VIEW_HB).append("login_token=" + gameUserBean.getLogin_token())
                        .append("&game_id=" + statistic.getGameid()).append("&serverid=" + roleInfo.getServerId());
                WebViewHbDialog.getIntence(context, "红包", stringBuffer.toString()).showDia();
            }
        });
        btnBdWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so nothing of it is left on screen when wxLogin
                // runs.
                dialog.dismiss();
                Game602Sdk.getIntence().wxLogin();
            }
        });
        return dialog;
    }


    /**
     * 退出窗
     */
    public static Dialog showExit(final Activity context, ExitBean.DataBean dataBean) {
        View view = View.inflate(context, CommonUtils.getLyoutId(context, "s602_dia_exit_layout"), null);

        LinearLayout llDiaExitLayout = (LinearLayout) view.findViewById(CommonUtils.getVId(context, "lin_dia_exit_layout"));
        ViewSizeUtils.setSizeL(context, llDiaExitLayout, 360, 310, 0, 0, 0, 0);

        RadiuImageView ivExitPic = (RadiuImageView) view.findViewById(CommonUtils.getVId(context, "iv_exit_pic"));
        ivExitPic.setRadiu(context, 10);
        ViewSizeUtils.setSizeL(context, ivExitPic, 360, 154, 0, 0, 0, 0);

        View btnExitDia = view.findViewById(CommonUtils.getVId(context, "btn_exit_dia"));
        ViewSizeUtils.setSizeL(context, btnExitDia, 280, 48, 0, 22, 0, 0);

        View btnExitCancel = view.findViewById(CommonUtils.getVId(context, "btn_exit_cancel"));
        ViewSizeUtils.setSizeL(context, btnExitCancel, 280, 48, 0, 16, 0, 0);

        // key is handed to ImageUtils as the picture source for ivExitPic. value is the link that
        // a tap on the picture opens.
        final String key = dataBean.getKey();
        final String value = dataBean.getValue();
        final Dialog dialog = new Dialog(context, CommonUtils.getStyleId(context, "activity_login"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ImageUtils.getIntence().setImage(context, ivExitPic, key);
        // The float view stays hidden while this dialog is up. The cancel and picture handlers
        // restore it; the exit handler does not, because it finishes the activity.
        Game602Sdk.getIntence().hintFloatView();

        btnExitDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishes the activity first, then reports action code 7 and stops the real-name
                // timer. The cancel path reports 9 instead.
                ActivityManagerUtils.getAppManager().finishActivity();//关闭游戏
                Game602Sdk.getIntence().setAction(7);
                // The real-name flag is cleared before its handler is destroyed. This happens only
                // on the exit path.
                RealNameTimeHandler.getIntence().setRealName(false);
                RealNameTimeHandler.getIntence().destoryHandler();
            }
        });
        btnExitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Game602Sdk.getIntence().showFloatView();
                Game602Sdk.getIntence().setAction(9);
            }
        });
        ivExitPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty link makes the picture inert: the dialog stays up and the float
                // view stays hidden.
                if (TextUtils.isEmpty(value)) return;
                dialog.dismiss();
                Game602Sdk.getIntence().showFloatView();
                CommonUtils.openSystemWeb(context, value);
            }
        });
        return dialog;
    }

    /**
     * 红包
     */
    public static Dialog showLeftDia(final Activity activity) {
        if (dialogLeft != null && !dialogLeft.isShowing()) dialogLeft = null;
        // The drawer is two thirds of the display width, in integer math with the multiply done
        // first. A width of 1080 gives 2160/3 = 720, and 1000 gives 2000/3 = 666.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
        View view = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_left_dia_layout"), null);
        WebView webView = (WebView) view.findViewById(CommonUtils.getVId(activity, "left_dia_web"));
        //*********** 基本配置信息 *****************
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript has to be on for the page to reach the JavaScriptObject registered below as
        // AndroidObject.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setBlockNetworkImage(false);
        webView.addJavascriptInterface(new JavaScriptObject(activity), "AndroidObject");
        // The spinner is only built here, not shown. onPageStarted shows it, and a finished page,
        // an error, an intercepted URL or an error title hides it.
        final Dialog dialogPress = showLoading(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                try {
                    // The try blocks swallow any exception from dismiss, so a failed dismiss never
                    // breaks the page callbacks.
                    if (dialogPress != null && dialogPress.isShowing()) {
                        dialogPress.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                try {
                    if (!dialogPress.isShowing()) {
                        dialogPress.show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                try {
                    if (dialogPress != null && dialogPress.isShowing()) {
                        dialogPress.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that contains the substring "url" is consumed: the spinner closes and
                // returning true keeps the WebView on its current page. All other URLs load as
                // usual.
                if (url.contains("url")) {
                    if (dialogPress != null && dialogPress.isShowing()) {
                        dialogPress.dismiss();
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A title that contains the text CommonUtils.getStringId returns for "wywfdk", or
                // contains "404", is handled like a load error. It closes the spinner but leaves
                // the drawer open.
                if (title.contains(CommonUtils.getStringId(activity, "wywfdk"))
                        || title.contains("404")) {
                    try {
                        if (dialogPress != null && dialogPress.isShowing()) {
                            dialogPress.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        webView.loadUrl("https://sdk.example/redbag/index");
        // The drawer is built but never shown here; the caller must call show() on the returned
        // dialog.
        dialogLeft = new Dialog(activity, CommonUtils.getStyleId(activity, "s602_dialog_left"));
        dialogLeft.setContentView(view);
        dialogLeft.setCanceledOnTouchOutside(true);//点击外部消失
        Window window = dialogLeft.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Docks the window to the left edge at full height and at the width computed above.
        lp.gravity = Gravity.LEFT;
        lp.width = width;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // This covers every way the drawer closes, whether an outside tap or the close button, so
        // the float view comes back in each case.
        dialogLeft.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Game602Sdk.getIntence().showFloatView();
            }
        });
        View ivClose = view.findViewById(CommonUtils.getVId(activity, "iv_left_dia_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field, not a local, so it dismisses whichever drawer
                // showLeftDia built last.
                dialogLeft.dismiss();
            }
        });
        return dialogLeft;
    }

    //显示提示框
    public static Dialog showLoading(Context context) {
        // Returned unshown and not closable by an outside touch. The caller decides when to show
        // and dismiss it, as the drawer's WebView client does.
        View view = View.inflate(context, CommonUtils.getLyoutId(context, "s602_dia_loading_layout"), null);
        Dialog dialog = new Dialog(context, CommonUtils.getStyleId(context, "s602_activity_dialog"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 信息提示
     */
    public static Dialog showMassage(Context context, View massageView) {
        // The caller supplies massageView and must dismiss the returned dialog itself. With
        // setCancelable(false), neither the back key nor an outside touch can close it.
        final Dialog dialog = new Dialog(context, CommonUtils.getStyleId(context, "activity_login"));
        dialog.setContentView(massageView);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * 公告显示
     */
    public static Dialog showNotice(final Activity activity, String url) {
        View view = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_dia_notice_layout"), null);
        RelativeLayout llDiaNoticeLayout = (RelativeLayout) view.findViewById(CommonUtils.getVId(activity, "lin_dia_notice_layout"));
        // Uses the same sizing arguments as the bind and exit dialogs, so the notice box matches
        // their frame.
        ViewSizeUtils.setSizeL(activity, llDiaNoticeLayout, 360, 310, 0, 0, 0, 0);

        final View djView = view.findViewById(CommonUtils.getVId(activity, "ral_dia_notice_colose"));
        ViewSizeUtils.setSizeR(activity, djView, 32, 32, 320, 8, 0, 0);

        final View ivDjPic = view.findViewById(CommonUtils.getVId(activity, "iv_dia_notice_colose"));
        ViewSizeUtils.setSizeR(activity, ivDjPic, 14, 14, 8, 8, 0, 0);

        WebView webView = (WebView) view.findViewById(CommonUtils.getVId(activity, "web_notice_dia"));
        WebSettings settings = webView.getSettings();
        // 默认编码
        settings.setDefaultTextEncodingName("UTF-8");
        // 允许内容访问
        settings.setAllowContentAccess(true);
        // 运行js
        settings.setJavaScriptEnabled(true);
        // js脚本(window.open)
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 允许文件访问
        settings.setAllowFileAccess(true);
        // 排版适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置不缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持多窗口
        settings.setSupportMultipleWindows(false);
        // The settings above include LOAD_NO_CACHE, so each open fetches url from the network.
        // Loading starts before the dialog is shown.
        webView.loadUrl(url);

        final Dialog dialog = new Dialog(activity, CommonUtils.getStyleId(activity, "activity_login"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // The notice can't be cancelled, so the close area wired below is the only way to dismiss
        // it.
        dialog.setCancelable(false);
        dialog.show();
        djView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sets the SDK's showNotice flag to true and then restores the float view.
                Game602Sdk.getIntence().setShowNotice(true);
                Game602Sdk.getIntence().showFloatView();
            }
        });
        return dialog;
    }


    /**
     * 防沉迷公告显示
     */
    public static Dialog showRzNotice(final Activity activity) {
        // Same frame and close button as showNotice, but there is no WebView; all content comes
        // from the layout.
        View view = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_dia_rename_notice_layout"), null);
        RelativeLayout llDiaNoticeLayout = (RelativeLayout) view.findViewById(CommonUtils.getVId(activity, "lin_dia_notice_layout"));
        ViewSizeUtils.setSizeL(activity, llDiaNoticeLayout, 360, 310, 0, 0, 0, 0);

        final View djView = view.findViewById(CommonUtils.getVId(activity, "ral_dia_notice_colose"));
        ViewSizeUtils.setSizeR(activity, djView, 32, 32, 320, 8, 0, 0);

        final View ivDjPic = view.findViewById(CommonUtils.getVId(activity, "iv_dia_notice_colose"));
        ViewSizeUtils.setSizeR(activity, ivDjPic, 14, 14, 8, 8, 0, 0);

        final Dialog dialog = new Dialog(activity, CommonUtils.getStyleId(activity, "activity_login"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        djView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing behaves exactly as in showNotice and sets the same flag.
                Game602Sdk.getIntence().setShowNotice(true);
                Game602Sdk.getIntence().showFloatView();
            }
        });
        return dialog;
    }
}
