/*
 * Turns Android permission names into display entries that each carry a fixed Chinese title, a
 * description and a granted flag, and joins the titles of those not yet granted into one message.
 * getPermissionEntity recognizes five permissions by substring and returns null for any other, so
 * getPermissionMessage silently skips unknown names.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.lanrelor.mrdc.teslacore.bean.TSLPermissionEntity;

public class PermissionEntityUtils {

    public static String getPermissionMessage(Context context, String[] permission) {
        // Each recognized permission that is not granted adds its title plus ";" and a newline.
        // With CAMERA denied and RECORD_AUDIO granted, the result is the camera title, ";" and a
        // newline. It stays empty when every permission is granted or unrecognized.
        String msg = "";
        for (int i = 0; i < permission.length; i++) {
            TSLPermissionEntity entity = getPermissionEntity(context, permission[i]);
            if (entity != null && !entity.isOpen) {
                msg += entity.title + ";\n";
            }
        }
        return msg;
    }

    public static TSLPermissionEntity getPermissionEntity(Context context, String permission) {
        // Grant state comes from the package manager check against this app's own package.
        boolean isOpen = context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        String title = "";
        String des = "";
        if (permission.contains("READ_PHONE_STATE")) {
            title = "访问设备信息权限";
            des = "保障您的账户安全。";
        } else if (permission.contains("WRITE_EXTERNAL_STORAGE")) {
            title = "访问本地存储权限";
            des = "应用内部信息的存储，以及供视频功能、上传照片等功能正常访问。";
        } else if (permission.contains("CAMERA")) {
            title = "访问相机权限";
            des = "供视频通话、拍照上传功能正常使用。";
        } else if (permission.contains("RECORD_AUDIO")) {
            title = "访问麦克风权限";
            des = "开启麦克风与医生沟通。";
        } else if (permission.contains("SYSTEM_ALERT_WINDOW")) {
            title = "开启在其他应用的上层显示权限";
            des = "视频通话过程中，可小窗悬浮视频，操作app其他功能。";
            // On M and later, the overlay grant comes from Settings.canDrawOverlays, replacing the
            // package manager result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isOpen = Settings.canDrawOverlays(context);
            }
        }
        // An empty title means no branch matched, so an unrecognized permission yields null.
        if (title.length() == 0) return null;

        TSLPermissionEntity entity = new TSLPermissionEntity();
        entity.title = title;
        entity.des = des;
        entity.isOpen = isOpen;
        return entity;
    }
}
