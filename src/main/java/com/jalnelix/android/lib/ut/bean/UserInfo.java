/*
 * Holds a user id and phone and converts them to and from the JSON string that UserSession keeps
 * in preferences.
 */
package com.jalnelix.android.lib.ut.bean;

import com.jalnelix.android.lib.ut.WDUT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：用户信息。
 */
public class UserInfo {

    public String userId;
    public String phone;

    public UserInfo(String userId, String phone) {
        this.userId = userId;
        this.phone = phone;
    }

    public UserInfo() {
    }


    public void clear() {
        this.userId = null;
        this.phone = null;
    }

    /**
     * 从json数据创建用户信息。
     * @param data json数据。
     * @return 用户信息。
     */
    public static UserInfo fromJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString yields an empty string for a missing key, so "{}" parses to a UserInfo
            // with empty fields; only malformed JSON returns null.
            String userId = jsonObject.optString("userId");
            String phone = jsonObject.optString("phone");
            return new UserInfo(userId, phone);
        } catch (JSONException e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a cleared user serializes as "{}".
            jsonObject.put("userId", userId).put("phone", phone);
        } catch (JSONException e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        return jsonObject.toString();
    }
}
