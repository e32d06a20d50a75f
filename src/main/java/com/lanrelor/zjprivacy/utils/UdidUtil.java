/*
 * Static helpers that read the app's version name from the package manager and the device's
 * ANDROID_ID from secure settings, each through the Context passed in.
 */
package com.lanrelor.zjprivacy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 设备标识与应用版本
 */
public class UdidUtil {

    /** 当前应用的版本名，取不到时为 "" */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 设备标识（ANDROID_ID） */
    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
