/*
 * Supplies the Sonic SDK with Android logging, the system WebView's default user agent and a
 * connectivity check.
 */
package com.lanrelor.mrdc.teslacore.component.webview.sonic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.WebSettings;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * Sonic运行时：日志、UA、网络状态
 */
public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public void log(String tag, int level, String message) {
        // The Sonic level is passed straight through as the android.util.Log priority.
        Log.println(level, tag, message);
    }

    @Override
    public String getUserAgent() {
        return WebSettings.getDefaultUserAgent(getContext());
    }

    @Override
    public boolean isNetworkValid() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns false when there is no ConnectivityManager, no active network, or an active
        // network that is not connected.
        return info != null && info.isConnected();
    }
}
