/*
 * Opens the shared text dialog at once, posts the login token to the user info request, and fills
 * the dialog with one formatted summary when the Handler gets the answer. The summary passes user
 * name, mobile, ID card, verification state and password state, in that order, as the five
 * arguments of the s602_person_center string.
 */
package com.a602.game602sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.a602.game602sdk.bean.GetUserInforBean;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.HttpUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;

import java.util.HashMap;

/** The float menu's account entry: the signed-in user as GET_USER_INFOR_URL answers. */
public class PersonCenterViewDialog {
    private final Activity activity;
    private final String title;

    private PersonCenterViewDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public static PersonCenterViewDialog getIntence(Activity activity, String title) {
        return new PersonCenterViewDialog(activity, title);
    }

    /**
     * The anonymous Handler binds to the looper of the thread that calls showDia, so that thread
     * needs a looper, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    public void showDia() {
        final TextView tvContent = CusServersViewDialog.textDialog(activity, title);
        HashMap<String, String> par = new HashMap<>();
        par.put("login_token", ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token());
        HttpUtils.postUserInfor(activity, par, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast without a check, so this handler expects a
                // GetUserInforBean.DataBean in every message it gets.
                GetUserInforBean.DataBean bean = (GetUserInforBean.DataBean) msg.obj;
                tvContent.setText(String.format(CommonUtils.getStringId(activity, "s602_person_center"),
                        bean.getUser_name(), orUnbound(bean.getMobile()), orUnbound(bean.getIdcard()),
                        CommonUtils.getStringId(activity, "0".equals(bean.getFcm()) ? "s602_verified" : "s602_unverified"),
                        CommonUtils.getStringId(activity, "1".equals(String.valueOf(bean.getIs_set_password())) ? "s602_pwd_set" : "s602_pwd_unset")));
            }
        });
    }

    private String orUnbound(String value) {
        // A null or empty value shows the unbound string instead.
        return TextUtils.isEmpty(value) ? CommonUtils.getStringId(activity, "s602_unbound") : value;
    }
}
