/*
 * Declares push-messaging operations for a Weex instance. Registration, tags, account binding,
 * token lookup and local notifications take fastjson options and report through a
 * TSLModuleAdapterCallBack. Two Sync methods return their value directly.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;

public interface TSLPushAdapterInterface {
    void register(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    void unregister(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    void getToken(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    /**
     * Synchronous counterpart of getToken that returns the token as a String instead of using the
     * callback.
     */
    String getTokenSync(WXSDKInstance instance);
    void setTag(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    void deleteTag(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    void bindAccount(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    void deleteAccount(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    void showLocalNotification(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    /**
     * Returns the push SDK type as an int whose codes this interface does not define.
     */
    int getPushSdkTypeSync(WXSDKInstance instance);
}
