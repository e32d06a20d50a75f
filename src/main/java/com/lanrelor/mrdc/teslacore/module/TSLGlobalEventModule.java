/*
 * Replaces the inherited fireGlobalEvent so that a JS global event becomes a LocalBroadcastManager
 * broadcast with action wx_global_action. The broadcast carries eventName and eventParams, the
 * latter as a JSON string.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXGlobalEventModule;
import com.taobao.weex.annotation.JSMethod;

public class TSLGlobalEventModule extends WXGlobalEventModule {

    /**
     * super is not called, so the inherited implementation does not run for these calls.
     */
    @JSMethod(uiThread = false)
    public void fireGlobalEvent(JSONObject jsonObject) {
        String eventName = jsonObject.getString("eventName");
        Object eventParams = jsonObject.get("eventParams");
        Intent intent = new Intent("wx_global_action");
        intent.putExtra("eventName", eventName);
        intent.putExtra("eventParams", JSONObject.toJSONString(eventParams));

        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);
    }


}
