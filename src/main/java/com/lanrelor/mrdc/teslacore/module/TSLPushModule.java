/*
 * Gives Weex pages push messaging: registering the device, binding and removing accounts and tags,
 * reading the push token, showing local notifications and reading the push SDK type. Every method
 * hands the call, with the calling page's instance, to the push adapter from the shared adapter
 * manager, and this class keeps no state of its own. Asynchronous methods report through three JS
 * callbacks wrapped into one adapter callback per call, while the two Sync methods return their
 * value straight to JS.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class TSLPushModule extends WXModule {

    @JSMethod
    public void register(JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        // JS passes no params here, so an empty JSONObject is sent in their place, giving the
        // adapter a non-null object just like the methods that take params.
        TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().
                register(mWXSDKInstance, new JSONObject(),
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod
    public void unregister(JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().
                unregister(mWXSDKInstance, new JSONObject(),
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod
    public void bindAccount(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().
                bindAccount(mWXSDKInstance, params,
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod
    public void deleteAccount(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().
                deleteAccount(mWXSDKInstance, params,
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod
    public void setTag(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().
                setTag(mWXSDKInstance, params,
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod
    public void deleteTag(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().
                deleteTag(mWXSDKInstance, params,
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod
    public void getToken(JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        // As with register, the adapter gets an empty object since the token request takes no
        // arguments from JS.
        TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().
                getToken(mWXSDKInstance, new JSONObject(),
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    /**
     * uiThread = false makes Weex run this on the JS thread and hand the return value back to the
     * page synchronously, instead of through a callback.
     */
    @JSMethod(uiThread = false)
    public String getTokenSync() {
        return TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().getTokenSync(mWXSDKInstance);
    }

    @JSMethod
    public void showLocalNotification(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().
                showLocalNotification(mWXSDKInstance, params,
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod(uiThread = false)
    public int getPushSdkTypeSync() {
        // The int comes straight from the adapter and is returned to JS on the JS thread with no
        // mapping here.
        return TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().getPushSdkTypeSync(mWXSDKInstance);
    }
}
