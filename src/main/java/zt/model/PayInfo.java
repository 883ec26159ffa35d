/*
 * Turns the order JSON that Unity passes into a PayInfo, filling each of the six string fields
 * with optString from the key of the same name.
 */
package zt.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The order that Unity hands to pay(), keys named as the fields. */
public class PayInfo {
    public String subject;
    public String totalFee;
    public String gameSn;
    public String serverId;
    public String roleId;
    public String playerId;

    public static PayInfo parse(String json) {
        PayInfo info = new PayInfo();
        try {
            JSONObject o = new JSONObject(json);
            info.subject = o.optString("subject");
            info.totalFee = o.optString("totalFee");
            info.gameSn = o.optString("gameSn");
            info.serverId = o.optString("serverId");
            info.roleId = o.optString("roleId");
            info.playerId = o.optString("playerId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
