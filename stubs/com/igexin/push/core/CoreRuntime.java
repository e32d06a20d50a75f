package com.igexin.push.core;

/**
 * Stand-in for the GeTui SDK's internal runtime state (not served): PushManager keeps it.
 * connected: this install has a client id and push is on.
 */
public final class CoreRuntime {
    public static volatile boolean networkAvailable = true;
    public static volatile boolean connected;

    private CoreRuntime() {
    }
}
