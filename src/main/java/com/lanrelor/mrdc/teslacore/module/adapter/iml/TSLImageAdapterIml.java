/*
 * Implements the image adapter. chooseImage starts MultiImageSelectorActivity through
 * TSLResultProxyActivity and answers from its result listener, optionally recompressing each
 * picked file to JPEG. previewImage only starts TSLImagePreviewActivity. getImageInfo runs on a
 * new thread and downloads http URLs with the shared OkHttpClient into the tsl_image cache folder
 * before reading the image bounds, so its callbacks fire on that thread. saveImageToPhotosAlbum
 * runs synchronously on the caller's thread and copies a local file into the public Pictures
 * collection.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLImageAdapterInterface;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片适配器：MultiImageSelector选图、大图预览、图片信息、保存到相册
 */
public class TSLImageAdapterIml implements TSLImageAdapterInterface {

    /**
     * One client per adapter instance, used only by fetch.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * @param selectedPaths 已选中的图片路径
     * @param compressRatio 压缩比例，小于1时按此比例的JPEG质量重新压缩
     */
    @Override
    public void chooseImage(final Context context, int count, List<String> selectedPaths, List<String> sizeList, List<String> typeList, final float compressRatio, final TSLCallAdapterInterface function) {
        Intent picker = new Intent(context, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                        count > 1 ? MultiImageSelectorActivity.MODE_MULTI : MultiImageSelectorActivity.MODE_SINGLE);
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            // Copied into an ArrayList because the intent extra requires that type.
            picker.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, new ArrayList<>(selectedPaths));
        }
        TSLResultProxyActivity.start(context, picker, new TSLResultProxyActivity.OnResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // A cancel and a missing result intent are both reported as cancel.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    function.error("chooseImage:fail cancel");
                    return;
                }
                ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (paths == null) {
                    paths = new ArrayList<>();
                }
                // Quality is the ratio times 100, truncated, so 0.5 gives 50. Recompression
                // finishes inside the result listener before success is reported.
                if (compressRatio > 0 && compressRatio < 1) {
                    for (int i = 0; i < paths.size(); i++) {
                        // A file that fails to decode or write keeps its original path.
                        paths.set(i, compress(context, paths.get(i), (int) (compressRatio * 100)));
                    }
                }
                Map<String, Object> result = new HashMap<>();
                result.put("tempFilePaths", paths);
                result.put("errMsg", "chooseImage:ok");
                function.success(result);
            }
        });
    }

    @Override
    public void previewImage(Context context, String currentUrl, List<String> urls, boolean isLongPressSaveImage) {
        Intent intent = new Intent(context, TSLImagePreviewActivity.class)
                .putStringArrayListExtra(TSLImagePreviewActivity.EXTRA_URLS, new ArrayList<>(urls))
                .putExtra(TSLImagePreviewActivity.EXTRA_CURRENT, currentUrl)
                .putExtra(TSLImagePreviewActivity.EXTRA_LONG_PRESS_SAVE, isLongPressSaveImage);
        // Outside an activity, starting a screen needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 网络图片先下载到缓存目录，结果为 {width, height, path, type}
     */
    @Override
    public void getImageInfo(final Context context, final String url, final TSLCallAdapterInterface function) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = url.startsWith("http") ? fetch(context, url) : localPath(url);
                    if (!new File(path).isFile()) {
                        function.error("getImageInfo:fail file not found " + url);
                        return;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the header for size and MIME type, without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    // Non-positive dimensions mean the decoder could not read the file as an
                    // image.
                    if (options.outWidth <= 0 || options.outHeight <= 0) {
                        function.error("getImageInfo:fail not an image " + url);
                        return;
                    }
                    String type = type(options, path);
                    Map<String, Object> result = new HashMap<>();
                    result.put("width", options.outWidth);
                    result.put("height", options.outHeight);
                    result.put("path", path);
                    result.put("type", type);
                    result.put("errMsg", "getImageInfo:ok");
                    function.success(result);
                } catch (IOException e) {
                    // Download errors end here, including a non-success HTTP status raised by
                    // fetch.
                    function.error("getImageInfo:fail " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * url 为本地图片路径，写入系统相册（MediaStore）
     */
    @Override
    public void saveImageToPhotosAlbum(Context context, String url, TSLCallAdapterInterface function) {
        // Only local files are accepted; an http URL is not a file here, so it fails as not found.
        File file = new File(localPath(url));
        if (!file.isFile()) {
            function.error("saveImageToPhotosAlbum:fail file not found " + url);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decoded only for the MIME type; if the decoder cannot read the file, the type falls back
        // to the file extension.
        BitmapFactory.decodeFile(file.getPath(), options);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type(options, file.getPath()));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later, the file is written through MediaStore into Pictures,
                // without a storage path.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    function.error("saveImageToPhotosAlbum:fail");
                    return;
                }
                try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                    copy(in, out);
                }
            } else {
                // Before Android 10, the file is copied straight into the public Pictures
                // directory, replacing any file with the same name. A media-scan broadcast then
                // makes it visible to gallery apps.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                File target = new File(dir, file.getName());
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            }
            function.success("saveImageToPhotosAlbum:ok");
        } catch (IOException e) {
            function.error("saveImageToPhotosAlbum:fail " + e.getMessage());
        }
    }

    /**
     * 图片类型（png、jpeg、gif…），解码器未给出时取扩展名
     */
    private static String type(BitmapFactory.Options options, String path) {
        if (options.outMimeType != null) {
            // For example, image/png becomes png.
            return options.outMimeType.substring(options.outMimeType.indexOf('/') + 1);
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        // For example, a.JPG gives jpeg and a.png gives png.
        return "jpg".equals(ext) ? "jpeg" : ext;
    }

    private static String localPath(String url) {
        return url.startsWith("file://") ? Uri.parse(url).getPath() : url;
    }

    private String fetch(Context context, String url) throws IOException {
        // Named by the URL's hashCode, so the same URL always lands in the same cache file, which
        // is rewritten on each fetch.
        File file = new File(new File(context.getCacheDir(), "tsl_image"), String.valueOf(url.hashCode()));
        file.getParentFile().mkdirs();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx response becomes an IOException carrying the status code and message.
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + response.message());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        }
        return file.getAbsolutePath();
    }

    private static String compress(Context context, String path, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        // Output names add a timestamp and .jpg, so photo.png becomes a name like
        // <millis>_photo.png.jpg in tsl_image.
        File file = new File(new File(context.getCacheDir(), "tsl_image"), System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Copies in 8 KB chunks until the end of the stream; callers close both streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
