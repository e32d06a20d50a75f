/*
 * Second JavaScript bridge object, for page navigation: both methods forward to the navigator
 * adapter from TSLModuleAdapterManager. pop needs only the context. push needs the Weex instance
 * of a TSLCoreAbsWeexActivity, and when the context is any other kind it neither navigates nor
 * calls the adapter back.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import android.content.Context;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreAbsWeexActivity;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeCallBackAdapter;

public class TSLJSApiNavigatorImpl {
    WebView webView;
    Context context;
    public TSLJSApiNavigatorImpl(Context context, WebView webView) {
        this.webView=webView;
        this.context=context;
    }
    @JavascriptInterface
    @Keep
    public void pop(JSONObject params) {
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().pop(context,params);
    }
    @JavascriptInterface
    @Keep
    public void push(JSONObject params, TSLH5NativeBrigeCallBackAdapter adapter) {
        if (context instanceof TSLCoreAbsWeexActivity) {
            TSLModuleAdapterManager.getInstance().getNavigatorAdapter().push(((TSLCoreAbsWeexActivity) context).mInstance,params,adapter);
        }

    }
}
