package com.igexin.push.core;

/** Stand-in for the GeTui SDK's internal constants (not served). */
public final class CoreConstants {
    public static final String LOG_TAG = "GeTuiCore";

    private CoreConstants() {
    }
}
