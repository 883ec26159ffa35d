/*
 * Keeps one real-name dialog per activity, shows the name and ID form, checks that both fields are
 * filled, and posts them with the login token. The Handler's answer decides the outcome. On
 * acceptance it closes the dialog, shows a toast, sets the action and marks RealNameTimeHandler as
 * real-named. On refusal it shows the server's reason or a generic one and sets the other action.
 * isMustRealName is read each time the dialog opens, and it hides the close button and blocks
 * cancelling.
 */
package com.a602.game602sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.a602.game602sdk.Game602Sdk;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.HttpUtils;
import com.a602.game602sdk.utils.RealNameTimeHandler;
import com.a602.game602sdk.utils.ToastUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;

import java.util.HashMap;

/**
 * The real-name dialog: name and ID number, posted to TRUE_NAME. Success sends 15, a refusal 16.
 * While Game602Sdk.isMustRealName() it cannot be closed.
 */
public class SetRealNameDialog {
    /**
     * Only one instance is kept; asking with a different activity replaces it, so the earlier
     * activity's instance is no longer returned.
     */
    private static SetRealNameDialog setRealNameDialog;
    private final Activity activity;
    private Dialog dialog;

    private SetRealNameDialog(Activity activity) {
        this.activity = activity;
    }

    public static synchronized SetRealNameDialog getIntence(Activity activity) {
        // Compared by identity, so the same activity gets back the same instance and its dialog.
        if (setRealNameDialog == null || setRealNameDialog.activity != activity) {
            setRealNameDialog = new SetRealNameDialog(activity);
        }
        return setRealNameDialog;
    }

    public void showDia() {
        // Calling showDia while the form is showing does nothing, so repeated calls don't stack
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        boolean must = Game602Sdk.getIntence().isMustRealName();
        View view = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_dia_real_name_layout"), null);
        final EditText etName = (EditText) view.findViewById(CommonUtils.getVId(activity, "et_real_name"));
        final EditText etIdCard = (EditText) view.findViewById(CommonUtils.getVId(activity, "et_real_idcard"));
        View btnSubmit = view.findViewById(CommonUtils.getVId(activity, "btn_real_submit"));
        View btnClose = view.findViewById(CommonUtils.getVId(activity, "btn_real_close"));
        // The must-real-name state is read once per showing; a later change does not affect a
        // dialog that is already open.
        btnClose.setVisibility(must ? View.GONE : View.VISIBLE);
        // The dialog style is found by the name "activity_login" at run time.
        dialog = new Dialog(activity, CommonUtils.getStyleId(activity, "activity_login"));
        dialog.setContentView(view);
        // Touching outside does not close it; the back key closes it only when real-name is not
        // required.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(!must);
        dialog.show();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so a name of only spaces counts as empty and is refused
                // here without a request.
                String name = etName.getText().toString().trim();
                String idCard = etIdCard.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                    ToastUtils.showText(CommonUtils.getStringId(activity, "s602_real_name_empty"));
                    return;
                }
                submit(name, idCard);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void submit(String name, String idCard) {
        HashMap<String, String> par = new HashMap<>();
        par.put("login_token", ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token());
        par.put("true_name", name);
        par.put("id_card", idCard);
        // Each tap on submit that passes the check posts a new request, so two quick taps send two
        // requests.
        HttpUtils.postTrueName(activity, par, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 counts as accepted; any other value takes the refusal path.
                if (msg.what == 1) {
                    dialog.dismiss();
                    ToastUtils.showText(CommonUtils.getStringId(activity, "s602_real_name_ok"));
                    Game602Sdk.getIntence().setAction(15);
                    RealNameTimeHandler.getIntence().setRealName(true);
                } else {
                    // msg.obj is read as a String; when it is null or empty, the generic failure
                    // text is shown instead.
                    String why = (String) msg.obj;
                    ToastUtils.showText(TextUtils.isEmpty(why) ? CommonUtils.getStringId(activity, "s602_real_name_fail") : why);
                    Game602Sdk.getIntence().setAction(16);
                }
            }
        });
    }
}
