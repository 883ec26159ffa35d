/*
 * Turns the role JSON that Unity passes into a RoleData. Each field is read from the key of the
 * same name by optInt, optLong or optString, to match its Java type.
 */
package zt.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The role that Unity hands to submitExtendData(), keys named as the fields. */
public class RoleData {
    public int actionType;
    public long balance;
    public long createTime;
    public String partyId;
    public String partyName;
    public long power;
    public int professionId;
    public String professionName;
    public String roleId;
    public String roleLevel;
    public String roleName;
    public long uplevelTime;
    public int vipLevel;
    public int zoneId;
    public String zoneName;

    public static RoleData parse(String json) {
        RoleData data = new RoleData();
        try {
            JSONObject o = new JSONObject(json);
            // In valid JSON, a missing key reads as 0 for numbers and as an empty string for text.
            // For example, {"actionType":4,"roleId":"r9"} yields actionType 4, roleId "r9", zoneId
            // 0 and zoneName "".
            data.actionType = o.optInt("actionType");
            data.balance = o.optLong("balance");
            data.createTime = o.optLong("createTime");
            data.partyId = o.optString("partyId");
            data.partyName = o.optString("partyName");
            data.power = o.optLong("power");
            data.professionId = o.optInt("professionId");
            data.professionName = o.optString("professionName");
            data.roleId = o.optString("roleId");
            data.roleLevel = o.optString("roleLevel");
            data.roleName = o.optString("roleName");
            data.uplevelTime = o.optLong("uplevelTime");
            data.vipLevel = o.optInt("vipLevel");
            data.zoneId = o.optInt("zoneId");
            data.zoneName = o.optString("zoneName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
