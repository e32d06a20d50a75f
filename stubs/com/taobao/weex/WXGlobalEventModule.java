// Stand-in for the Weex SDK's globalEvent module (not served): listeners are kept by the instance
// and called by WXSDKInstance.fireGlobalEventCallback.
package com.taobao.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXGlobalEventModule extends WXModule {

    @JSMethod
    public void addEventListener(String eventName, JSCallback callback) {
        mWXSDKInstance.addEventListener(eventName, callback);
    }

    @JSMethod
    public void removeEventListener(String eventName) {
        mWXSDKInstance.removeEventListener(eventName);
    }
}
