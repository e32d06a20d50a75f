/*
 * Carries one fastjson JSONObject, kept as given, as a notification click event.
 */
package com.lanrelor.mrdc.teslacore.bean;

import com.alibaba.fastjson.JSONObject;

public class TSLNotificationClickEvent {
    public JSONObject jsonObject;

    public TSLNotificationClickEvent(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
