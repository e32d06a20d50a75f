package com.tencent.cos.utils;

/**
 * Stand-in for the Tencent COS v4 Android SDK (not served): path helpers.
 */
public class FileUtils {
    public static String getFileName(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
