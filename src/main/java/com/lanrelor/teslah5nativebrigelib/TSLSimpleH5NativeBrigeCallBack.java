/*
 * Calls a named global page function with the data serialized as JSON, through the manager's
 * UI-thread script runner. invoke then deletes window.<name>, so that function runs only once;
 * invokeAndKeepAlive leaves it in place for later calls.
 */
package com.lanrelor.teslah5nativebrigelib;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

public class TSLSimpleH5NativeBrigeCallBack implements TSLH5NativeBrigeCallBack {
    private Context context;
    private WebView webView;
    private String cbName;

    public TSLSimpleH5NativeBrigeCallBack(Context context, WebView webView, String cbName) {
        this.context = context;
        this.webView = webView;
        this.cbName = cbName;
    }

    @Override
    public void invoke(Object data) {
        String script = String.format("%s(%s);", cbName, JSONObject.toJSONString(data));
        script = script + "delete window." + cbName;
        TSLH5NativeBrigeManager.evaluateJavascript(context, webView, script);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        String script = String.format("%s(%s);", cbName, JSONObject.toJSONString(data));
        TSLH5NativeBrigeManager.evaluateJavascript(context, webView, script);
    }
}
