/*
 * Measures and clears the app's internal cache directory, and also the external cache directory
 * when external storage is mounted. Sizes are summed recursively and rendered with K, M or G
 * units. Clearing empties each directory but keeps the directory itself.
 */
package cn.lanrelor.zjcommon.util.securitylibrary.tools.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * @Description: 应用缓存（内部及外部缓存目录）的大小与清除
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir may return null, and both getFolderSize and deleteDir treat null as
        // empty.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /** 删除目录下的内容，目录本身保留 */
    private static void deleteDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied before their parent because File.delete fails on a
                // non-empty directory.
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        // A null or missing path counts as zero bytes.
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        // listFiles returns null when the directory can't be read, and that case adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** 格式化大小，如 0K、512K、1.5M、2.25G */
    private static String getFormatSize(long size) {
        // For example, 1572864 bytes is 1536 KB, which is not under 1024, so it becomes 1.5 MB and
        // prints as 1.5M; anything under 1 MB stays in K.
        double kb = size / 1024d;
        if (kb < 1024) return scale(kb) + "K";
        double mb = kb / 1024d;
        if (mb < 1024) return scale(mb) + "M";
        return scale(mb / 1024d) + "G";
    }

    private static String scale(double value) {
        // Rounds half-up to two places, then stripTrailingZeros turns 1.50 into 1.5, and
        // toPlainString prints 10.00 as 10 rather than the 1E+1 that stripping gives.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
