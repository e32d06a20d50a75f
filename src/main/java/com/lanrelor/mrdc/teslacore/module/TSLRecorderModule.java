/*
 * Starts and stops voice recording for Weex pages by passing the page's Android context and a
 * bundle of the three JS callbacks to the recorder adapter from the shared adapter manager.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class TSLRecorderModule extends WXModule {

    @JSMethod
    public void startRecord(JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback);
        TSLModuleAdapterManager.getInstance().getTslRecorderAdapterInterface().startRecord(mWXSDKInstance.getContext(), callBack);
    }

    @JSMethod
    public void stopRecord(JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        // Stop builds its own bundle, so its outcome reaches the callbacks given to stopRecord
        // rather than those from startRecord.
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback);
        TSLModuleAdapterManager.getInstance().getTslRecorderAdapterInterface().stopRecord(mWXSDKInstance.getContext(), callBack);
    }
}
