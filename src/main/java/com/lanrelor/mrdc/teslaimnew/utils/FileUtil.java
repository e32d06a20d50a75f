/*
 * Reads an image file's pixel size without decoding its pixels.
 */
package com.lanrelor.mrdc.teslaimnew.utils;

import android.graphics.BitmapFactory;

public class FileUtil {

    /**
     * 只解码图片边界，返回 [宽, 高]；无法解码时为 [-1, -1]。
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no bitmap is allocated and decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
