/*
 * Static helpers for push delivery: asking the system to exempt the app from battery optimisation,
 * opening the security settings, telling whether the app process is in the foreground, and
 * bringing the app task back through its launcher activity. toFront relies on
 * isApplicationInBackground and does nothing when the app is already in front. The intents these
 * helpers start carry FLAG_ACTIVITY_NEW_TASK, so they can be called with a non-activity context.
 */
package com.lanrelor.getui_push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.List;

/**
 * 推送相关的系统设置与前后台切换
 */
public class SettingUtils {

    /**
     * 申请忽略电池优化（已忽略时不再申请），需要 REQUEST_IGNORE_BATTERY_OPTIMIZATIONS 权限
     */
    public static void requestIgnoreBatteryOptimizations(Context context) {
        // Battery optimisation settings don't exist before Android 6.0 (API 23), so nothing is
        // requested there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // If the PowerManager is null, the check falls through and the request is still shown.
        if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException if no settings screen handles the action.
        context.startActivity(intent);
    }

    /**
     * 打开锁屏（安全）设置页面
     */
    public static void goLockSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 应用是否在后台（本进程不是前台进程）
     */
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // No process list at all is read as being in the background.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name, the main process, is checked.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * 应用在后台时，以启动页的 Intent 将应用的任务切到前台
     */
    public static void toFront(Context context) throws ClassNotFoundException {
        if (!isApplicationInBackground(context)) return;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) return;
        // The launcher class is loaded by name, and ClassNotFoundException propagates to the
        // caller if it can't be found.
        Intent intent = new Intent(context, Class.forName(launch.getComponent().getClassName()));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Using the launcher action and category with RESET_TASK_IF_NEEDED brings an existing task
        // forward instead of stacking a new launcher screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}
