/*
 * Exposes package state checks and updates to Weex pages by forwarding each JS call, with its
 * params and the calling page instance, to the package-manager adapter from the shared adapter
 * manager.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class TSLPackageManagerModule extends WXModule {
    @JSMethod
    public void getPackageState(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        // A fresh callback bundle per call keeps one request's success, failure and finish
        // handlers apart from another's.
        TSLModuleAdapterManager.getInstance().getTslPackageManagerAdapter().getPackageState(mWXSDKInstance, params, new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod
    public void updatePackage(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterManager.getInstance().getTslPackageManagerAdapter().updatePackage(mWXSDKInstance, params, new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }
}
