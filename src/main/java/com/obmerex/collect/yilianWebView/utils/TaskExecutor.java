/*
 * Shares one main-looper Handler for posting work onto the UI thread; a posted task runs later and
 * in post order, even when posted from the UI thread itself.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行
     */
    public static void runTaskOnUiThread(Runnable task) {
        sMainHandler.post(task);
    }
}
