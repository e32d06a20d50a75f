// Stand-in for the Weex SDK's JS exception record (not served).
package com.taobao.weex.common;

public class WXJSExceptionInfo {
    private final String mInstanceId;
    private final String mBundleUrl;
    private final String mErrCode;
    private final String mFunction;
    private final String mException;

    public WXJSExceptionInfo(String instanceId, String bundleUrl, String errCode, String function, String exception) {
        mInstanceId = instanceId;
        mBundleUrl = bundleUrl;
        mErrCode = errCode;
        mFunction = function;
        mException = exception;
    }

    public String getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "instanceId:" + mInstanceId + " bundleUrl:" + mBundleUrl + " errCode:" + mErrCode
                + " function:" + mFunction + " exception:" + mException;
    }
}
