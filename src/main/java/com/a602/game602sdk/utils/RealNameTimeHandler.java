package com.a602.game602sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.a602.game602sdk.Game602Sdk;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The signed-in user's real-name state, the online-time report that runs while the user is signed
 * in, and the pay order, which waits for the real-name check.
 */
public class RealNameTimeHandler {
    /** The online time is reported every REPORT_MS. */
    private static final long REPORT_MS = 5 * 60 * 1000;
    private static RealNameTimeHandler realNameTimeHandler;

    private final Handler timer = new Handler(Looper.getMainLooper());
    private Activity activity;
    private boolean realName = false;
    private HashMap<String, String> waitingOrder;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> par = userParams();
            par.put("time", String.valueOf(REPORT_MS / 1000));
            HttpUtils.post(activity, UrlUtils.PLAY_ALL_TIME_URL, par, new HttpUtils.Answer() {
                @Override
                public void onAnswer(JSONObject json) {
                }
            });
            timer.postDelayed(this, REPORT_MS);
        }
    };

    private RealNameTimeHandler() {
    }

    public static synchronized RealNameTimeHandler getIntence() {
        if (realNameTimeHandler == null) {
            realNameTimeHandler = new RealNameTimeHandler();
        }
        return realNameTimeHandler;
    }

    public boolean isRealName() {
        return realName;
    }

    /** Once real-named, an order that waited for it goes to billing; not real-named drops it. */
    public void setRealName(boolean realName) {
        this.realName = realName;
        HashMap<String, String> order = waitingOrder;
        waitingOrder = null;
        if (realName && order != null) {
            payNow(order);
        }
    }

    /** The user signed in: starts the online-time report. */
    public void loginSucess(Activity activity) {
        this.activity = activity;
        timer.removeCallbacks(report);
        timer.postDelayed(report, REPORT_MS);
    }

    /** Stops the online-time report. */
    public void destoryHandler() {
        timer.removeCallbacks(report);
    }

    /**
     * Not known as real-named: the order waits for the SDK's real-name check, which lets it go on
     * or opens the real-name dialog (which must be passed).
     * Otherwise billing answers the order: paid sends 10, cancelled 12, anything else 11.
     */
    public void payNow(HashMap<String, String> order) {
        if (!realName) {
            waitingOrder = order;
            Game602Sdk.getIntence().setMustRealName(true);
            Game602Sdk.getIntence().callRealNameVertify();
            return;
        }
        HashMap<String, String> par = userParams();
        par.putAll(order);
        HttpUtils.post(activity, UrlUtils.PAY_CENTER, par, new HttpUtils.Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                JSONObject data = HttpUtils.isOk(json) ? json.optJSONObject("data") : null;
                String status = data == null ? "" : data.optString("status");
                if ("paid".equals(status)) {
                    Game602Sdk.getIntence().setAction(10);
                } else if ("cancel".equals(status)) {
                    Game602Sdk.getIntence().setAction(12);
                } else {
                    if (json != null && !HttpUtils.isOk(json)) {
                        ToastUtils.showText(json.optString("msg"));
                    }
                    Game602Sdk.getIntence().setAction(11);
                }
            }
        });
    }

    private HashMap<String, String> userParams() {
        HashMap<String, String> par = new HashMap<>();
        par.put("login_token", ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token());
        par.put("game_id", ToolsBeanUtils.getIntence().getStatistic().getGameid());
        return par;
    }
}
