/*
 * Weex module that returns device information and reads or writes the clipboard through DeviceUtil
 * and ClipboardUtil. Each method replies through a TSLModuleAdapterCallBack, so the complete
 * callback fires after either success or error.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.util.ClipboardUtil;
import com.lanrelor.mrdc.teslacore.util.DeviceUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

/**
 * 设备信息与剪贴板
 */
public class TSLUtilityModule extends WXModule {

    @JSMethod
    public void getDeviceInfo(JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        Map<String, String> deviceInfo = DeviceUtil.getDevice(mWXSDKInstance.getContext());
        // A null map from DeviceUtil is the only failure case.
        if (deviceInfo == null) {
            callBack.error("getDeviceInfo:fail ");
            return;
        }
        JSONObject result = new JSONObject();
        // Device entries are copied first and errMsg is set afterwards. So errMsg always ends as
        // getDeviceInfo:ok, even if the device map has that key.
        result.putAll(deviceInfo);
        result.put("errMsg", "getDeviceInfo:ok");
        callBack.success(result);
    }

    // 设置剪贴板数据
    @JSMethod
    public void setClipBoard(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        String text = params.getString("text");
        if (TextUtils.isEmpty(text)) {
            // An empty string is rejected the same way as a missing text.
            callBack.error("setClipBoard:fail text is null");
            return;
        }
        // An empty label is passed along with the text.
        ClipboardUtil.setString(mWXSDKInstance.getContext(), "", text);
        // The string form of success wraps this message as the errMsg field.
        callBack.success("setClipBoard:ok");
    }

    // 获取剪贴板数据
    @JSMethod
    public void getClipBoard(JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        JSONObject result = new JSONObject();
        // The clipboard map is copied in before errMsg is set, so errMsg always reads
        // getClipBoard:ok; this method has no failure path.
        result.putAll(ClipboardUtil.getString(mWXSDKInstance.getContext()));
        result.put("errMsg", "getClipBoard:ok");
        callBack.success(result);
    }
}
