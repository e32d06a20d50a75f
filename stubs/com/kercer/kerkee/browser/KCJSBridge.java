/*
 * Stand-in for kerkee's KCJSBridge (com.kercer:kerkee, not served): native-to-page function calls.
 */
package com.kercer.kerkee.browser;

import android.os.Handler;
import android.os.Looper;

import com.kercer.kerkee.webview.KCWebView;

public class KCJSBridge {
    /** Calls the page's global function funcName with the JSON argument, on the main thread. */
    public static void callJSFunctionOnMainThread(final KCWebView webView, String funcName, String jsonData) {
        final String script = funcName + "(" + (jsonData == null ? "" : jsonData) + ")";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
