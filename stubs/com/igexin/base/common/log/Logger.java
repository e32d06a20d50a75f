package com.igexin.base.common.log;

import android.util.Log;

import com.igexin.sdk.IUserLoggerInterface;

/** Stand-in for the GeTui SDK's internal log (not served): logcat plus the app's debug logger. */
public final class Logger {
    public static volatile IUserLoggerInterface userLogger;

    private Logger() {
    }

    public static void log(String msg) {
        Log.d("GeTui", msg);
        IUserLoggerInterface logger = userLogger;
        if (logger != null) {
            logger.log(msg);
        }
    }
}
