/*
 * Builds the sign-in dialog from resources looked up by name through CommonUtils, checks the input
 * and passes it to HttpUtils.postPasswordLogin. A Handler receives the result. On what 1 it closes
 * the dialog, saves the account on the device, turns on auto-login, reports the sign-in and starts
 * the after-sign-in steps. Otherwise it shows the server's message or a local network-error text.
 */
package com.a602.game602sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.a602.game602sdk.Game602Sdk;
import com.a602.game602sdk.bean.UserInforBean;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.HttpUtils;
import com.a602.game602sdk.utils.RealNameTimeHandler;
import com.a602.game602sdk.utils.SharedPreferencesUtils;
import com.a602.game602sdk.utils.SqlLiteUtils;
import com.a602.game602sdk.utils.ToastUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.TouTiaoSdk;

import java.util.HashMap;
import java.util.Map;

/** The sign-in dialog: account and password, posted to PASSWORD_LOGIN_URL; a success signs the user in and saves the account. */
public class LoginView {
    private static LoginView loginView;
    private Activity activity;
    private Dialog dialog;

    private LoginView(Activity activity) {
        this.activity = activity;
    }

    /** The sign-in dialog of this activity (a new game activity gets its own). */
    public static LoginView getIntence(Activity activity) {
        if (loginView == null || loginView.activity != activity) {
            loginView = new LoginView(activity);
        }
        return loginView;
    }

    public void show() {
        // A dialog that is already showing is kept, so repeated calls don't stack dialogs.
        // Otherwise a new dialog is built with empty fields.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View view = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_login_layout"), null);
        final EditText etAccount = (EditText) view.findViewById(CommonUtils.getVId(activity, "et_login_account"));
        final EditText etPassword = (EditText) view.findViewById(CommonUtils.getVId(activity, "et_login_password"));
        dialog = new Dialog(activity, CommonUtils.getStyleId(activity, "activity_login"));
        dialog.setContentView(view);
        // Neither back nor a touch outside closes it, so the dialog is only dismissed after a
        // successful sign-in.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(CommonUtils.getVId(activity, "btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is not, so any spaces around the
                // password are sent as typed.
                login(etAccount.getText().toString().trim(), etPassword.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * The Handler is made without a looper, so it binds to the calling thread's looper: the main
     * thread here, because login runs from a click.
     */
    @SuppressLint("HandlerLeak")
    private void login(String account, final String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "s602_login_empty"));
            return;
        }
        Map<String, String> par = new HashMap<>();
        par.put("user_name", account);
        par.put("password", password);
        HttpUtils.postPasswordLogin(activity, par, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    // obj is null when the request failed or its answer was not JSON, and then the
                    // local network-error text is shown.
                    ToastUtils.showText(msg.obj == null ? CommonUtils.getStringId(activity, "s602_login_net_error") : (String) msg.obj);
                    return;
                }
                dialog.dismiss();
                // HttpUtils' sign-in callback stores the user bean before it sends what 1, so this
                // is the account that just signed in.
                String userId = ToolsBeanUtils.getIntence().getGameUserBean().getUser_id();
                String token = ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token();
                // The saved password is the typed one, while the id and token come from the
                // server. A row already saved for the same user id is replaced.
                SqlLiteUtils.getIntence().save(activity, new UserInforBean(userId, token, password));
                SharedPreferencesUtils.setString(activity, "autoLogin", "yes");
                TouTiaoSdk.getTouTiaoSdk().loginSuccess(userId);
                Game602Sdk.getIntence().setLoginState(true);
                Game602Sdk.getIntence().setAction(3);
                // postNotice then shows the notice or the float window, and loginSucess starts the
                // periodic online-time report.
                HttpUtils.postNotice(activity);
                RealNameTimeHandler.getIntence().loginSucess(activity);
            }
        });
    }
}
