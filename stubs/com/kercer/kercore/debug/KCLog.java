/*
 * Stand-in for kercore's KCLog (com.kercer:kercore, not served): logs to android.util.Log.
 */
package com.kercer.kercore.debug;

import android.util.Log;

public class KCLog {
    public static void e(Throwable e) {
        Log.e("kerkee", e.toString(), e);
    }
}
