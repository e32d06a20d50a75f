/*
 * Downloads and decodes an image on a new background thread for each call, then hands the result,
 * or null, to a callback on that same thread.
 */
package cn.lanrelor.zjcommon.util.push.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * 加载通知用的图片，在子线程中回调；没有地址或加载失败时回调 null
 */
public class BitmapTool {

    public interface ImageCallBack {
        void getBitmap(Bitmap bitmap);
    }

    public static void getImage(final String url, final ImageCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A null or empty url skips the download but still calls back with null.
                if (url != null && !"".equals(url)) {
                    try (InputStream in = new URL(url).openStream()) {
                        // decodeStream also returns null when the data is not a decodable image.
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        Log.e("BitmapTool", "load " + url + " failed: " + e);
                    }
                }
                // The callback runs on the worker thread, so callers must switch to the main
                // thread before touching views.
                callBack.getBitmap(bitmap);
            }
        }).start();
    }
}
