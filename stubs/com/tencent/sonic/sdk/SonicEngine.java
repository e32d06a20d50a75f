/*
 * Stand-in for VasSonic's SonicEngine (com.tencent.sonic:sdk, not served): the process-wide engine
 * holding the app's runtime and config.
 */
package com.tencent.sonic.sdk;

import android.util.Log;

/**
 * A process-wide singleton: createInstance builds and logs the engine once, later calls return it
 * and ignore their arguments, and getInstance throws until it exists.
 */
public class SonicEngine {
    private static SonicEngine sInstance;

    private final SonicRuntime runtime;
    private final SonicConfig config;

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
        this.config = config;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return sInstance != null;
    }

    public static synchronized SonicEngine getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SonicEngine::createInstance() needs to be called before SonicEngine::getInstance()!");
        }
        return sInstance;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (sInstance == null) {
            sInstance = new SonicEngine(runtime, config);
            runtime.log("SonicSdk_SonicEngine", Log.INFO, "createInstance: network valid=" + runtime.isNetworkValid()
                    + ", user agent=" + runtime.getUserAgent());
        }
        return sInstance;
    }

    public SonicRuntime getRuntime() {
        return runtime;
    }

    public SonicConfig getConfig() {
        return config;
    }
}
