/*
 * Turns a local file path into a Uri that can be handed to other apps, choosing the Uri kind by
 * the running Android version.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.obmerex.collect.MyFileProvider;

import java.io.File;

public class UriUtils {

    /**
     * 7.0 以上通过 MyFileProvider（authority 为 包名.fileprovider）生成 content uri
     */
    public static Uri getUriFromPath(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return MyFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
