/*
 * Shows a text dialog with the given title at once, then posts the game id to the customer service
 * request and fills the dialog's text with the answer. textDialog is shared with
 * PersonCenterViewDialog, which uses the same layout and host dialog.
 */
package com.a602.game602sdk.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.a602.game602sdk.servers.NetServer;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.UrlUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The float menu's customer service entry: the contact that GET_CUS_SERVER_INFOR answers. */
public class CusServersViewDialog {
    private final Activity activity;
    private final String title;

    private CusServersViewDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * Each call builds a new object; nothing is kept between calls.
     */
    public static CusServersViewDialog getIntence(Activity activity, String title) {
        return new CusServersViewDialog(activity, title);
    }

    public void showDia() {
        final TextView tvContent = textDialog(activity, title);
        Map<String, String> par = new HashMap<>();
        par.put("game_id", ToolsBeanUtils.getIntence().getStatistic().getGameid());
        NetServer.getIntence().post(activity, UrlUtils.GET_CUS_SERVER_INFOR, par, new NetServer.Callback() {
            @Override
            public void onAnswer(String body) {
                String text;
                try {
                    JSONObject json = new JSONObject(body);
                    // A code of 0 shows data.content. Any other code, including a missing one read
                    // as -1, shows msg, so {"code":2,"msg":"busy"} shows "busy".
                    text = json.optInt("code", -1) == 0 ? json.getJSONObject("data").getString("content") : json.optString("msg");
                } catch (Exception e) {
                    // Malformed JSON, or code 0 without data.content, falls back to the net error
                    // string.
                    text = CommonUtils.getStringId(activity, "s602_net_error");
                }
                tvContent.setText(text);
            }
        });
    }

    /** Shows a dialog with the title and a close word; returns its text view (loading until set). */
    static TextView textDialog(Activity activity, String title) {
        // The layout and the text view are looked up by name through CommonUtils, so their
        // resource ids are resolved at run time.
        View view = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_dia_text_layout"), null);
        WebViewDialog.show(activity, view, title);
        return (TextView) view.findViewById(CommonUtils.getVId(activity, "tv_dia_content"));
    }
}
