/*
 * Debug-gated wrappers around Android logging. Every method, whatever its name, writes at error
 * level under the single tag LogUtil and puts the caller's tag in front of the message. The public
 * isDebug flag switches all of them off at once.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.util.Log;

/**
 * Log统一管理类
 */
public class LogUtil {

    // 是否需要打印bug，其实还有更好的方式，比如根据当前的编译方式，判断是do还是release，
    public static boolean isDebug = true;
    private static String TAG = "LogUtil";

    public static void v(String tag, String msg) {

        if (isDebug)
            Log.e(TAG, tag + " " + msg);

    }


    public static void d(String tag, String msg) {

        if (isDebug)
            Log.e(TAG, tag + " " + msg);

    }


    public static void i(String tag, String msg) {

        if (isDebug)
            Log.e(TAG, tag + " " + msg);

    }


    public static void w(String tag, String msg) {

        if (isDebug)
            Log.e(TAG, tag + " " + msg);

    }


    public static void e(String tag, String msg) {

        if (isDebug)
            Log.e(TAG, tag + " " + msg);

    }


    /**
     * Here the caller's tag becomes the whole message, and the throwable's stack trace is appended
     * by Log.
     */
    public static void e(String tag, Throwable tr) {

        if (isDebug)
            Log.e(TAG, tag, tr);

    }

    public static void info(String info) {
        if (isDebug) {
            Log.e(TAG, info);
        }
    }
    public static void info(String tag,String info) {
        if (isDebug) {
            Log.e(TAG, tag+"  " + info);
        }
    }


}
