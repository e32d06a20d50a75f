/*
 * Builds overlay window parameters, checks the draw-over-other-apps permission, and adds or
 * removes a view through the context's WindowManager. Callers check permission first, build params
 * with getFloatWindowParams, then pass them to addViewToWindow; removeViewFromWindow later takes
 * the same view. A static flag records whether the video float window is showing. Only its setter
 * changes that flag, so callers must keep it in step with add and remove themselves.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * 描述： 悬浮窗的工具类
 */
public class TSLFloatWindowUtil {

    //是否正在显示悬浮窗
    static boolean isShowVideoFloatWindow = false;

    /**
     * 检查是否有悬浮窗权限，没有的话打开悬浮窗权限设置界面
     * @param context
     */
    public static boolean checkFloatWindowPermission(Context context) {
        // The runtime overlay permission exists only from API 23, so older devices always get
        // true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent (Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                context.startActivity(intent);
                // Returns false right after launching settings; whatever the user chooses there is
                // not seen here, so callers must check again later.
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * 获取悬浮窗的参数
     *
     * @param gravity
     * @return
     */
    public static WindowManager.LayoutParams getFloatWindowParams(int gravity, int x, int y, int width, int height) {
        // The window type depends on API level, the flags keep the overlay from taking key focus
        // while letting touches outside it reach windows behind, and gravity, x, y, width and
        // height are copied unchanged, with x and y as offsets from the gravity edge.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android_O 及其以上
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {//7.0以上
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {//4.4--7.0
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {//4.4以下
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.format = PixelFormat.TRANSPARENT;

        // 设置浮窗显示位置
        wmParams.gravity = gravity;
        wmParams.x = x;
        wmParams.y = y;
        wmParams.width = width;
        wmParams.height = height;
        return wmParams;
    }

    /**
     * 显示view到window上
     * @param context
     * @param view
     * @param params
     */
    public static void addViewToWindow(Context context, View view, WindowManager.LayoutParams params) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // addView throws if the view is already attached to a window, so each view can be shown
        // only once until it is removed.
        windowManager.addView(view, params);
    }

    /**
     * 从window上移除view
     * @param context
     * @param view
     */
    public static void removeViewFromWindow(Context context, View view) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // removeView throws if the view is not attached to this window manager.
        windowManager.removeView(view);
    }

    /**
     * 设置是否显示视频的悬浮窗
     */
    public static void setIsShowVideoFloatWindow(boolean isShowVideoFloatWindow) {
        TSLFloatWindowUtil.isShowVideoFloatWindow = isShowVideoFloatWindow;
    }

    /**
     *
     * @return 是否正在显示悬浮窗
     */
    public static boolean isShowVideoFlowWindow() {
        // Reflects only the last value passed to the setter, not whether a view is actually
        // attached.
        return isShowVideoFloatWindow;
    }

}
