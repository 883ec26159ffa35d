package com.a602.game602sdk.wxtool;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat sign-in through the WeChat OpenSDK; the app id is the manifest's WX_APP_ID. */
public class WxUtil {
    private static WxUtil wxUtil;
    private IWXAPI api;

    private WxUtil() {
    }

    public static synchronized WxUtil getIntence() {
        if (wxUtil == null) {
            wxUtil = new WxUtil();
        }
        return wxUtil;
    }

    public void inIntWx(Activity activity) {
        String appId = "";
        try {
            appId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("WX_APP_ID", "");
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always found
        }
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
    }

    /** Asks WeChat for the user's authorisation. */
    public void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "game602sdk";
        api.sendReq(req);
    }
}
