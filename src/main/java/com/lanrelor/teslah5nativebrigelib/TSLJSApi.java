/*
 * Declares the default API a page reaches by a bare method name once an implementation is
 * registered with addDefaultJavaScriptObject. Every method has the (JSONObject, adapter) shape
 * that call() looks up first, so results go to the page through the adapter's success or error,
 * not through a return value. On API 17 and later, call() refuses any implementing method that
 * lacks @JavascriptInterface on the implementing class itself, because annotations on these
 * interface methods are not found by its check.
 */
package com.lanrelor.teslah5nativebrigelib;

import com.alibaba.fastjson.JSONObject;

/**
 * 1、js直接调getStorage，没有namespace，就只能访问默认的方法
 * <p>
 * 2、js通过namespace.方法 访问，就是访问绑定的namespace的方法
 */
public interface TSLJSApi {

    ///////////////////////基础函数///////////////////////
    public void getDeviceInfo(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    /**
     * Reached from the page as call("openLocation", "{...}"), with the success, fail and complete
     * keys already removed from params.
     */
    public void openLocation(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void getLocation(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void chooseImage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void uploadFile(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void previewImage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void aliPay(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void wxPay(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void downloadFile(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void openDocument(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void scanCode(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void playVoice(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void pauseVoice(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void stopVoice(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void onVoicePlayEnd(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void startRecord(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void stopRecord(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void distanceSearch(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void chooseLocation(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    ///////////////////////扩展函数///////////////////////
    public void getStorage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void setStorage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void getClipBoard(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void fileToBase64(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void getNetworkType(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void removeStorage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    public void setClipBoard(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);

    /**
     * The adapter's success and error use invoke, which deletes the page function after one call.
     * To report repeated events, an implementation calls invokeAndKeepAlive on the callback fields
     * directly.
     */
    public void addEventListener(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack);
}
