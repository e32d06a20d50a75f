/*
 * Lets Weex pages hand the container a back-button callback and broadcast global events within the
 * app. registerBack posts the callback with the page's instance id on the default EventBus, and
 * onActivityDestroy drops the stored reference. fireGlobalEvent sends a local broadcast.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.event.TSLBackBtnListenerRegisterEvent;

import org.greenrobot.eventbus.EventBus;

public class TSLContainerModule extends WXModule {

    JSCallback backBtnListener;

    @JSMethod
    public void registerBack(JSCallback callback) {
        backBtnListener = callback;
        // The instance id lets a subscriber tell which page registered the callback.
        EventBus.getDefault().post(new TSLBackBtnListenerRegisterEvent(backBtnListener, mWXSDKInstance.getInstanceId()));
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        backBtnListener = null;
    }

    @JSMethod(uiThread = false)
    public void fireGlobalEvent(JSONObject jsonObject) {
        String eventName = jsonObject.getString("eventName");
        Object eventParams = jsonObject.get("eventParams");
        Intent intent = new Intent("wx_global_action");
        intent.putExtra("eventName", eventName);
        // Any JSON value is turned into its string form here, so receivers of wx_global_action
        // have to parse it back.
        intent.putExtra("eventParams", JSONObject.toJSONString(eventParams));

        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);
    }
}
