/*
 * Handle to one function that the page passed to a bridged method; apply runs it by loading a
 * javascript: URL that calls the injected object's callback with this function's queue index. It
 * pairs with the queue kept by the script that JsCallJava generates.
 */
package com.obmerex.collect.yilianWebView.utils;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 页面传入的 JS 函数；apply 时调用 注入名.callback(序号, 是否保留, 参数...)
 */
public class JsCallback {
    /**
     * Weak, so a pending callback does not keep a destroyed WebView in memory; apply fails once it
     * has been collected.
     */
    private final WeakReference<WebView> mWebViewRef;
    private final String mInjectedName;
    private final int mIndex;
    /**
     * False by default, so the page deletes the function after its first call; set true before
     * apply to allow repeated calls.
     */
    private boolean mPermanent;

    public JsCallback(WebView view, String injectedName, int index) {
        mWebViewRef = new WeakReference<>(view);
        mInjectedName = injectedName;
        mIndex = index;
    }

    public void setPermanent(boolean permanent) {
        mPermanent = permanent;
    }

    public void apply(Object... args) throws JsCallbackException {
        WebView webView = mWebViewRef.get();
        if (webView == null) {
            throw new JsCallbackException("the WebView of this callback is gone");
        }
        StringBuilder js = new StringBuilder("javascript:").append(mInjectedName).append(".callback(")
                .append(mIndex).append(',').append(mPermanent);
        for (Object arg : args) {
            js.append(',');
            if (arg instanceof String) {
                // JSONObject.quote escapes the text into a valid JS string literal.
                js.append(JSONObject.quote((String) arg));
            } else if (arg == null || arg instanceof Number || arg instanceof Boolean
                    || arg instanceof JSONObject || arg instanceof JSONArray) {
                // These types print as valid JS literals already; null is printed as null.
                js.append(arg);
            } else {
                // Any other object is passed as its toString text, quoted.
                js.append(JSONObject.quote(arg.toString()));
            }
        }
        // loadUrl is a WebView call, so apply should run on the WebView's UI thread, for example
        // via TaskExecutor.runTaskOnUiThread.
        webView.loadUrl(js.append(");").toString());
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String msg) {
            super(msg);
        }
    }
}
