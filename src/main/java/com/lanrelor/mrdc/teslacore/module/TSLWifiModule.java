/*
 * Exposes Wi-Fi control to Weex JavaScript: each method bundles the success, failure and complete
 * callbacks into a TSLModuleAdapterCallBack and forwards the call, with the host instance's
 * Android context, to the Wi-Fi adapter held by the TSLModuleAdapterManager singleton. The module
 * does no Wi-Fi work itself; results reach JavaScript only when the adapter invokes that callback
 * object.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.util.Map;

public class TSLWifiModule extends WXModule {

    /**
     * Sends an empty JSONObject, so the adapter receives no options from the script.
     */
    @JSMethod
    public void startWifi(JSCallback successCallback, JSCallback failureCallback,
                          JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        TSLModuleAdapterManager.getInstance().getTslWifiAdapterInterface()
                .startWifi(mWXSDKInstance.getContext(), new JSONObject(), callBack);
    }

    @JSMethod
    public void stopWifi(JSCallback successCallback, JSCallback failureCallback,
                         JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        TSLModuleAdapterManager.getInstance().getTslWifiAdapterInterface()
                .stopWifi(mWXSDKInstance.getContext(), new JSONObject(), callBack);
    }

    /**
     * The only call that forwards script data: the object from JavaScript goes to the adapter as
     * is, and this module reads none of its fields.
     */
    @JSMethod
    public void connectWifi(JSONObject object, JSCallback successCallback, JSCallback failureCallback,
                            JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        TSLModuleAdapterManager.getInstance().getTslWifiAdapterInterface()
                .connectWifi(mWXSDKInstance.getContext(), object, callBack);
    }

    @JSMethod
    public void scanWifi(JSCallback successCallback, JSCallback failureCallback,
                         JSCallback completeCallback) {
        // An anonymous subclass replaces invokeCallBack, so scan results are dispatched
        // differently from the other operations.
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback) {
            @Override
            protected void invokeCallBack(Map map, JSCallback... callbacks) {
                // Each delivered map is logged at warning level before dispatch.
                WXLogUtils.w(getClass().getSimpleName(), map.toString());
                // Callbacks are kept alive so that repeated scan results can be delivered
                for (JSCallback callback : callbacks) {
                    // The same map goes to every non-null callback passed in; null entries are
                    // skipped.
                    if (callback != null) {
                        callback.invokeAndKeepAlive(map);
                    }
                }
            }
        };//注册回调函数
        TSLModuleAdapterManager.getInstance().getTslWifiAdapterInterface()
                .scanWifi(mWXSDKInstance.getContext(), new JSONObject(), callBack);
    }

    /**
     * Like startWifi and stopWifi, this forwards no parameters and leaves the adapter to report
     * the outcome through the callbacks.
     */
    @JSMethod
    public void cancelAutoConnect(JSCallback successCallback, JSCallback failureCallback,
                                  JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        TSLModuleAdapterManager.getInstance().getTslWifiAdapterInterface()
                .cancelAutoConnect(mWXSDKInstance.getContext(), new JSONObject(), callBack);
    }
}
