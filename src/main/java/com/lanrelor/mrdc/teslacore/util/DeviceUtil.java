/*
 * Gathers build, display, locale and this app's package information into one map whose values are
 * all strings.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息工具类
 */
public class DeviceUtil {

    /**
     * 获取设备信息
     * @param context 上下文
     * @return 设备信息，获取失败时返回null
     */
    public static Map<String, String> getDevice(Context context) {
        try {
            Map<String, String> map = new HashMap<>();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The only call here that can fail; its NameNotFoundException makes the whole result
            // null.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("brand", Build.BRAND);
            map.put("model", Build.MODEL);
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("platform", "android");
            map.put("system", "Android " + Build.VERSION.RELEASE);
            map.put("SDKVersion", String.valueOf(Build.VERSION.SDK_INT));
            // Density as a float string, for example 2.75; width and height are physical pixels in
            // the current orientation.
            map.put("pixelRatio", String.valueOf(dm.density));
            map.put("screenWidth", String.valueOf(dm.widthPixels));
            map.put("screenHeight", String.valueOf(dm.heightPixels));
            // Locale toString gives forms such as zh_CN.
            map.put("language", Locale.getDefault().toString());
            map.put("version", info.versionName);
            // versionCode is the int field, stored as its decimal string.
            map.put("versionCode", String.valueOf(info.versionCode));
            return map;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
