package com.obmerex.collect.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * toast工具类
 *
 */
public final class Toaster {

    /**
     * show: 显示.
     *
     * @param context 上下文
     * @param msg     Toaster的消息
     */
    public static void show(final Context context, String msg) {
        // The null check for context happens in the three-argument show.
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * show: 显示.
     *
     * @param context    上下文
     * @param stringsRes 资源ID
     */
    public static void show(final Context context, final int stringsRes) {
        if (context == null) {
            return;
        }
        // The string is resolved through the application context, and the toast is built on it
        // too, so no Activity reference is kept.
        show(context, context.getApplicationContext().getString(stringsRes), Toast.LENGTH_SHORT);
    }

    /**
     * showLong: 长时间显示.
     *
     * @param context 上下文
     * @param msg     Toaster的消息
     */
    public static void showLong(final Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * showLong: 长时间显示.
     *
     * @param context    上下文
     * @param stringsRes 资源ID
     */
    public static void showLong(final Context context, final int stringsRes) {
        if (context == null) {
            return;
        }
        show(context, context.getApplicationContext().getString(stringsRes), Toast.LENGTH_LONG);
    }

    /**
     * show: 显示.
     *
     * @param context  上下文
     * @param msg      Toaster的消息
     * @param duration 显示时间
     */
    public static void show(final Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper. Calling it from a plain background thread
        // throws.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
