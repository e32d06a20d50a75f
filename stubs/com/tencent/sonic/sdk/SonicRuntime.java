/*
 * Stand-in for VasSonic's SonicRuntime (com.tencent.sonic:sdk, not served): what the host app
 * provides to the engine.
 */
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void log(String tag, int level, String message);

    public abstract String getUserAgent();

    public abstract boolean isNetworkValid();
}
