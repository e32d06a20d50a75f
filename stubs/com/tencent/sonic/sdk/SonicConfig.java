/*
 * Stand-in for VasSonic's SonicConfig (com.tencent.sonic:sdk, not served): engine settings (the app
 * uses the defaults only).
 */
package com.tencent.sonic.sdk;

public class SonicConfig {
    private SonicConfig() {
    }

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
