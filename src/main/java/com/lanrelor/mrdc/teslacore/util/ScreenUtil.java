/*
 * The first getInstance call reads the display size from that activity into static fields. Later
 * calls return the same instance without reading again, so the values stay those of the first
 * call.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the current display; getInstance fills the statics.
 */
public class ScreenUtil {

    public static int DisplayWidth;
    public static int DisplayHeight;
    /** Longest bitmap edge to keep in memory: [0] width, [1] height. */
    public static int[] maxSize = new int[2];

    private static ScreenUtil instance;

    private ScreenUtil(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        DisplayWidth = dm.widthPixels;
        DisplayHeight = dm.heightPixels;
        // Twice the longer edge; for example, 1080x2340 gives 4680 for both entries.
        maxSize[0] = Math.max(DisplayWidth, DisplayHeight) * 2;
        maxSize[1] = maxSize[0];
    }

    public static ScreenUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenUtil(activity);
        }
        return instance;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, giving 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
