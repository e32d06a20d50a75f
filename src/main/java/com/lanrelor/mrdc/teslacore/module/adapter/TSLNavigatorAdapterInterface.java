/*
 * Declares page navigation for a Weex page. Most methods act on a WXSDKInstance with fastjson
 * options or params, and push-style calls take a bridge callback. Pop alone takes a plain Context,
 * and current pages are read synchronously.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLNavigatorAdapterInterface {
    /**
     * Returns a boolean instead of taking a callback, so the caller learns synchronously whether
     * the jump was handled.
     */
    boolean jumpActivity(WXSDKInstance sdkInstance, final String url, final JSONObject params);
    void pushByScheme(WXSDKInstance sdkInstance, final JSONObject options, final TSLCallAdapterInterface function);
    void push(WXSDKInstance sdkInstance, final JSONObject options, final TSLCallAdapterInterface function);
    void redirectTo(WXSDKInstance sdkInstance, final JSONObject options, final TSLCallAdapterInterface function);
    void pop(final Context context, final JSONObject options);
    void moveToback(final WXSDKInstance sdkInstance, final JSONObject options);
    void exit(WXSDKInstance sdkInstance, final JSONObject params);
    /**
     * The return type is Object, so callers must know the concrete shape the implementation
     * returns.
     */
    Object getCurrentPagesSync(WXSDKInstance sdkInstance);
}
