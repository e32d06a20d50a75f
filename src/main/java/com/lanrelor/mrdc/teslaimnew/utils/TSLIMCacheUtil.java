/*
 * Gives the image and sound cache folders as tslim/image and tslim/sound under the app cache
 * directory, creating them on each call.
 */
package com.lanrelor.mrdc.teslaimnew.utils;

import com.lanrelor.mrdc.teslaimnew.TIMV2ModuleManager;

import java.io.File;

/**
 * IM 图片、语音的缓存目录（应用缓存目录下），返回的路径以 "/" 结尾，调用方直接拼接文件名。
 */
public class TSLIMCacheUtil {

    public static String getImageFilePath() {
        return getCacheDir("image");
    }

    public static String getSoundFilePath() {
        return getCacheDir("sound");
    }

    private static String getCacheDir(String name) {
        File dir = new File(TIMV2ModuleManager.getContext().getCacheDir(), "tslim" + File.separator + name);
        // mkdirs also returns false when the folder already exists, so its result is not used.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
