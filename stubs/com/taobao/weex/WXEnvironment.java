// Stand-in for the Weex SDK's environment flags (not served).
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.utils.LogLevel;

public class WXEnvironment {
    public static Application sApplication;
    public static LogLevel sLogLevel = LogLevel.DEBUG;
    public static String sRemoteDebugProxyUrl = "";
    public static boolean sDebugServerConnectable;
    public static boolean sDynamicMode;
    private static boolean sOpenDebugLog;
    private static boolean sApkDebugable;

    public static Application getApplication() {
        return sApplication;
    }

    public static void setOpenDebugLog(boolean open) {
        sOpenDebugLog = open;
    }

    public static boolean isOpenDebugLog() {
        return sOpenDebugLog;
    }

    public static void setApkDebugable(boolean debugable) {
        sApkDebugable = debugable;
    }

    /**
     * This returns only what setApkDebugable stored, and false until it is called; Weex, when
     * unset, reads the application's debuggable flag.
     */
    public static boolean isApkDebugable() {
        return sApkDebugable;
    }
}
