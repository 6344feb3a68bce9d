/*
 * Holds the push settings as plain fields and parses them from the JSON that UserCommonStoreTbl
 * stores.
 */
package com.bellabex.openchat.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送设置：设备标识和接收推送的时段
 */
public class PushInfo {
    public String device_token;
    public int start_time;
    public int end_time;

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public static PushInfo getPushInfo(String json) throws JSONException {
        JSONObject js = new JSONObject(json);
        PushInfo pushInfo = new PushInfo();
        // A missing device_token stays null; a missing start_time or end_time becomes 0.
        pushInfo.device_token = js.optString("device_token", null);
        pushInfo.start_time = js.optInt("start_time");
        pushInfo.end_time = js.optInt("end_time");
        return pushInfo;
    }
}
