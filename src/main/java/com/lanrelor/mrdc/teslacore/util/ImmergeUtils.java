/*
 * Makes an Activity's window draw behind the system bars and tints the status bar through
 * SystemBarTintManager. On API 21 and later, immerge first clears the translucent flags and sets
 * full-screen layout flags. It then calls setStatusBarColor, which adds FLAG_TRANSLUCENT_STATUS
 * back and installs the tint. On API 19 and 20 only the tint step runs, and below 19 nothing
 * changes.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ImmergeUtils {

    public static void immerge(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= 21) {
            //沉淀模式
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lays content out under both the status and navigation bars while keeping insets
            // stable.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            setStatusBarColor(activity, colorId);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setStatusBarColor(activity,colorId);
        }

    }

    private static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager  = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintColor(colorId);
            tintManager.setStatusBarTintEnabled(true);
        }
    }
}
