/*
 * Exposes key-value storage to Weex pages as pairs of methods, one asynchronous and one Sync, for
 * setting, getting, checking, removing and clearing entries and for reading storage info. Each
 * call goes to the storage adapter from the shared adapter manager with only the JS arguments;
 * unlike the other modules, no page instance or context is passed. The async forms report through
 * three JS callbacks bundled per call, and the Sync forms return directly.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

public class TSLStorageModule extends WXModule {

    @JSMethod
    public void setStorage(JSONObject object, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        // The JSONObject from JS goes to the adapter unchanged; this class reads no keys from it,
        // so which fields it must hold is settled by the adapter.
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().setStorage(object, new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    /**
     * Runs on the JS thread (uiThread = false) so Weex can return the adapter's boolean to the
     * page as the call's result.
     */
    @JSMethod(uiThread = false)
    public boolean setStorageSync(JSONObject object) {
        return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().setStorageSync(object);
    }

    @JSMethod
    public void getStorage(JSONObject object, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().getStorage(object, new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod(uiThread = false)
    public Object getStorageSync(JSONObject object) {
        // Typed as Object so whatever value the adapter returns passes back to JS as is.
        return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().getStorageSync(object);
    }

    @JSMethod
    public void getStorageInfo(JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().getStorageInfo(new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod(uiThread = false)
    public HashMap getStorageInfoSync() {
        // The raw HashMap from the adapter is returned to the page as the info result.
        return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().getStorageInfoSync();
    }

    @JSMethod
    public void containsStorage(JSONObject object, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().containsStorage(object, new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod(uiThread = false)
    public boolean containsStorageSync(JSONObject object) {
        return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().containsStorageSync(object);
    }

    @JSMethod
    public void removeStorage(JSONObject object, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().removeStorage(object, new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod(uiThread = false)
    public boolean removeStorageSync(JSONObject object) {
        return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().removeStorageSync(object);
    }

    @JSMethod
    public void clearStorage(JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().clearStorage(new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod(uiThread = false)
    public boolean clearStorageSync() {
        return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().clearStorageSync();
    }
}
