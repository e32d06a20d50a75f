package com.igexin.push.config;

/** Stand-in for the GeTui SDK's internal config (not served): a configured heartbeat, 0 = none. */
public final class PushConfig {
    public static long heartbeatSeconds = 0;

    private PushConfig() {
    }
}
