/*
 * Guesses whether the device is rooted from two signals: a test-keys build tag, or the presence of
 * a su binary or superuser app at a fixed list of paths.
 */
package cn.lanrelor.zjcommon.util.securitylibrary.tools;

import android.os.Build;

import java.io.File;

/**
 * @Description: 系统环境检测
 */
public class CheckSysUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/system/app/Superuser.apk"};

    /**
     * @Description: 是否已root（测试签名的系统或存在su文件）
     */
    public static boolean isRoot() {
        String tags = Build.TAGS;
        // The first matching signal returns true, and the null check covers a missing tag string.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Only existence is tested, not whether the file can be run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
