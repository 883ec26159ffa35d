/*
 * Each setter stores its value under the form key the server expects, so the report's keys are
 * fixed here, and toMap hands a copy of them to the request.
 */
package com.a602.game602sdk.bean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The start-up report: the game and the device, sent to the server as form fields. */
public class Statistic {
    /**
     * A key set twice keeps only the last value, and a null value is stored as null;
     * NetServer.send sends such a value as empty text.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    /** The fields as the start-up report sends them. */
    public Map<String, String> toMap() {
        // A copy, so setters called after this do not change a map already handed to a request.
        // Being a HashMap, it does not keep the order in which the fields were set.
        return new HashMap<>(fields);
    }

    public String getGameid() {
        // Null until setGameid has been called.
        return fields.get("game_id");
    }

    public void setGameid(String v) {
        fields.put("game_id", v);
    }

    public void setGameName(String v) {
        fields.put("game_name", v);
    }

    public void setVersion(String v) {
        fields.put("version", v);
    }

    public void setPackage_name(String v) {
        fields.put("package_name", v);
    }

    public void setAndroidMac(String v) {
        fields.put("android_mac", v);
    }

    public void setAndroidIMEI(String v) {
        fields.put("android_imei", v);
    }

    public void setAndroidId(String v) {
        fields.put("android_id", v);
    }

    public void setDpi(String v) {
        fields.put("dpi", v);
    }

    public void setResolution(String v) {
        fields.put("resolution", v);
    }

    public void setTtDid(String v) {
        fields.put("tt_did", v);
    }

    public void setTtIid(String v) {
        fields.put("tt_iid", v);
    }

    public void setTtSSid(String v) {
        fields.put("tt_ssid", v);
    }

    public void setSuid(String v) {
        fields.put("suid", v);
    }

    public void setUid(String v) {
        fields.put("uid", v);
    }

    public void setDeviceId(String v) {
        fields.put("device_id", v);
    }

    public void setDeviceToken(String v) {
        fields.put("device_token", v);
    }
}
