package com.a602.game602sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.a602.game602sdk.Game602Sdk;
import com.a602.game602sdk.bean.ExitBean;
import com.a602.game602sdk.bean.FlaotIconListBean;
import com.a602.game602sdk.bean.GameUserBean;
import com.a602.game602sdk.bean.GetUserInforBean;
import com.a602.game602sdk.bean.RoleInfo;
import com.a602.game602sdk.bean.Statistic;
import com.a602.game602sdk.bean.UserInfor;
import com.google.gson.Gson;

import com.a602.game602sdk.servers.NetServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's requests to its server (the addresses of UrlUtils). The server answers
 * {"code":0,"msg":"...","data":...}; a code other than 0 is a refusal whose msg is shown.
 */
public class HttpUtils {

    /** The answer as JSON, or null when the request failed or the answer was not JSON. */
    interface Answer {
        void onAnswer(JSONObject json);
    }

    static void post(Activity activity, String url, Map<String, String> params, final Answer answer) {
        NetServer.getIntence().post(activity, url, params, new NetServer.Callback() {
            @Override
            public void onAnswer(String body) {
                JSONObject json = null;
                try {
                    json = body == null ? null : new JSONObject(body);
                } catch (JSONException e) {
                    json = null;
                }
                answer.onAnswer(json);
            }
        });
    }

    /** True when the server accepted the request. */
    static boolean isOk(JSONObject json) {
        return json != null && json.optInt("code", -1) == 0;
    }

    // --- start-up and sign-in (postAppStartup, postFastLogin, the sign-in of LoginView) ---

    /** Reports the start-up; the answer's data switches the float window (defaults: left top, no red-bag). */
    public static void postAppStartup(Activity activity, Statistic statistic) {
        post(activity, UrlUtils.SDK_INIT_URL, statistic.toMap(), new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                JSONObject data = isOk(json) ? json.optJSONObject("data") : null;
                if (data == null) {
                    data = new JSONObject();
                }
                CommonUtils.FLOAT_VIEW_LOCATION = data.optInt("float_view_location", 1);
                CommonUtils.CHILD_SHOW = data.optInt("child_show", 0);
                CommonUtils.isHbFanLi = data.optBoolean("is_hb_fanli", false);
                CommonUtils.showIcon = data.optBoolean("show_icon", false);
            }
        });
    }

    /** Signs in with a saved account (login_token, user_id, password); handler gets what 1 on success. */
    public static void postFastLogin(Activity activity, Map<String, String> params, Handler handler) {
        post(activity, UrlUtils.FAST_LOGIN_URL, params, signIn(handler));
    }

    /** Signs in with user_name and password; handler gets what 1, or 0 with the refusal's msg as obj. */
    public static void postPasswordLogin(Activity activity, Map<String, String> params, Handler handler) {
        post(activity, UrlUtils.PASSWORD_LOGIN_URL, params, signIn(handler));
    }

    /** On success the answer's user becomes the SDK's user. */
    private static Answer signIn(final Handler handler) {
        return new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                JSONObject data = isOk(json) ? json.optJSONObject("data") : null;
                if (data == null) {
                    handler.obtainMessage(0, json == null ? null : json.optString("msg")).sendToTarget();
                    return;
                }
                Gson gson = new Gson();
                ToolsBeanUtils.getIntence().setGameUserBean(gson.fromJson(data.toString(), GameUserBean.class));
                Game602Sdk.getIntence().setUserInfor(gson.fromJson(data.toString(), UserInfor.class));
                handler.sendEmptyMessage(1);
            }
        };
    }

    // --- pay, role and real name (postRoleInfor, postUserInfor, postAppExit) ---

    /** The user's facts: handler gets what 1 with obj = GetUserInforBean.DataBean; a refusal is only shown. */
    public static void postUserInfor(Activity activity, Map<String, String> params, final Handler handler) {
        post(activity, UrlUtils.GET_USER_INFOR_URL, params, new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                GetUserInforBean bean = isOk(json) ? new Gson().fromJson(json.toString(), GetUserInforBean.class) : null;
                if (bean == null || bean.getData() == null) {
                    if (json != null) {
                        ToastUtils.showText(json.optString("msg"));
                    }
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1, bean.getData()));
            }
        });
    }

    /** Reports the role of ToolsBeanUtils; accepted: action 14. */
    public static void postRoleInfor(Activity activity) {
        RoleInfo role = ToolsBeanUtils.getIntence().getRoleInfo();
        Map<String, String> par = new HashMap<>();
        par.put("login_token", ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token());
        par.put("game_id", ToolsBeanUtils.getIntence().getStatistic().getGameid());
        par.put("submit_type", role.getSubmitType().name());
        par.put("server_id", role.getServerId());
        par.put("server_name", role.getServerName());
        par.put("zone_id", role.getZoneId());
        par.put("zone_name", role.getZoneName());
        par.put("role_id", role.getRoleId());
        par.put("role_name", role.getRoleName());
        par.put("role_level", role.getRoleLevel());
        par.put("role_time", role.getRoleTime());
        par.put("vip_level", role.getVipLevel());
        par.put("power", role.getPower());
        par.put("balance", role.getBalance());
        par.put("balance_id", role.getBalanceID());
        par.put("balance_name", role.getBalancename());
        par.put("party_id", role.getPartyid());
        par.put("party_name", role.getPartyName());
        par.put("profession_id", role.getProfessionid());
        par.put("profession_name", role.getProfessionName());
        par.put("create_time", role.getCreateTime());
        par.put("uplevel_time", role.getUplevelTime());
        post(activity, UrlUtils.UP_ROLE_INFOR, par, new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (isOk(json)) {
                    Game602Sdk.getIntence().setAction(14);
                }
            }
        });
    }

    /** Reports the exit, then opens the exit dialog with the server's picture; a failed report sends 8. */
    public static void postAppExit(final Activity activity) {
        Map<String, String> par = new HashMap<>();
        par.put("game_id", ToolsBeanUtils.getIntence().getStatistic().getGameid());
        GameUserBean user = ToolsBeanUtils.getIntence().getGameUserBean();
        if (user != null) {
            par.put("login_token", user.getLogin_token());
        }
        post(activity, UrlUtils.EXIT_INFOR_URL, par, new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                ExitBean bean = isOk(json) ? new Gson().fromJson(json.toString(), ExitBean.class) : null;
                if (bean == null || bean.getData() == null) {
                    Game602Sdk.getIntence().setAction(8);
                    return;
                }
                DialogUtils.showExit(activity, bean.getData());
            }
        });
    }

    /** Binds name and ID number (TRUE_NAME): handler gets what 1, or what 0 with obj = the server's msg (null when unanswered). */
    public static void postTrueName(Activity activity, Map<String, String> params, final Handler handler) {
        post(activity, UrlUtils.TRUE_NAME, params, new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                handler.sendMessage(handler.obtainMessage(isOk(json) ? 1 : 0, json == null ? null : json.optString("msg")));
            }
        });
    }

    // --- float window and notices (postNotice, postIconList, getWxBindStatue) ---

    /** The signed-in user's token and the game id, which the float window's requests send. */
    private static Map<String, String> userParams() {
        Map<String, String> par = new HashMap<>();
        par.put("login_token", ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token());
        par.put("game_id", ToolsBeanUtils.getIntence().getStatistic().getGameid());
        return par;
    }

    /** After sign-in: the server's notice if it names one, else the float window at once. */
    public static void postNotice(final Activity activity) {
        post(activity, UrlUtils.SHOW_NOTICE, userParams(), new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                JSONObject data = isOk(json) ? json.optJSONObject("data") : null;
                String url = data == null ? "" : data.optString("url");
                if (TextUtils.isEmpty(url)) {
                    Game602Sdk.getIntence().setShowNotice(true);
                    Game602Sdk.getIntence().showFloatView();
                } else {
                    DialogUtils.showNotice(activity, url);
                }
            }
        });
    }

    /** The float menu's entries: kept in CommonUtils.iconJson and handed to handler as message 3. */
    public static void postIconList(final Activity activity, final Handler handler) {
        post(activity, UrlUtils.GET_F_ICON_URL, userParams(), new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                JSONObject data = isOk(json) ? json.optJSONObject("data") : null;
                if (data != null) {
                    FlaotIconListBean.DataBeanX icons = new Gson().fromJson(data.toString(), FlaotIconListBean.DataBeanX.class);
                    CommonUtils.iconJson = icons;
                    Message.obtain(handler, 3, icons).sendToTarget();
                } else {
                    // The icon was taken off for the menu: put it back.
                    ToastUtils.showText(json == null ? CommonUtils.getStringId(activity, "s602_net_error") : json.optString("msg"));
                    Game602Sdk.getIntence().showFloatView();
                }
            }
        });
    }

    /** A user without WeChat bound is asked to bind it (red-bag money is paid out there). */
    public static void getWxBindStatue(final Activity activity) {
        post(activity, UrlUtils.GET_BIND_STATE, userParams(), new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                JSONObject data = isOk(json) ? json.optJSONObject("data") : null;
                if (data != null && data.optInt("wx_bind") == 0) {
                    DialogUtils.showBindWx(activity);
                }
            }
        });
    }
}
