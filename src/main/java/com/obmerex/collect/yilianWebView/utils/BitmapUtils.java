/*
 * Loads, shrinks, encodes and saves bitmaps. getBitmapFormUri decodes an image from a content Uri
 * in two passes. The first pass reads only the size to pick a sample factor against a 480x800
 * target, and the second decodes the subsampled pixels and hands them to compressImage, which
 * re-encodes JPEG until it fits about 1000 KB. The Base64 pair converts bitmaps to and from text,
 * and saveImg writes a JPEG to external storage and announces it to the media scanner.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // With inJustDecodeBounds set, no bitmap is returned, only outWidth and outHeight are
        // filled; the stream is consumed, so it is reopened for the real decode.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // BitmapFactory reports -1 dimensions when the data cannot be decoded, so an unreadable
        // image gives null instead of a bitmap.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        //图片分辨率以480x800为标准
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Only the longer side is tested against its limit: 1920x1080 gives be = (int)(1920/480) =
        // 4, decoding to about 480x270, while 400x600 stays at 1.
        if (originalWidth > originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        if (be <= 0)
            be = 1;
        //比例压缩
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = ac.getContentResolver().openInputStream(uri);
        // inSampleSize makes the decoder skip pixels, cutting memory before the quality pass;
        // compressImage then calls compress on this bitmap, so it must not be null.
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return compressImage(bitmap);//再进行质量压缩
    }


    /**
     * Encodes as JPEG at quality 100, then Base64 with DEFAULT flags, which wrap lines; a null
     * bitmap or an IOException gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reverses bitmapToBase64; decodeByteArray returns null when the bytes are not an image, and
     * malformed Base64 throws IllegalArgumentException.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Size is checked in whole kilobytes, so the loop runs while the JPEG exceeds 1000 KB;
        // each pass re-encodes the original bitmap at options percent: 100, then 90, 80 and so on.
        while (baos.toByteArray().length / 1024 > 1000) {  //循环判断如果压缩后图片是否大于1M,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10

        }
        // Decoding the JPEG bytes back gives a bitmap whose pixels carry the compression loss.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 保存图片并返回
     */
    public static String saveImg(Bitmap bitmapUri, String fileName, Context context) {
        // Stays empty if writing throws IOException; otherwise it becomes the saved file's
        // absolute path.
        String fileUri = "";
        try {
            // The folder is the EXTERNAL_STORAGE environment variable plus yilian, and fileName is
            // appended as given, extension included.
            final String path = System.getenv("EXTERNAL_STORAGE") + "/yilian/";
            File dirs = new File(path);
            //判断文件路径的保存文件夹是否存在
            if (!dirs.exists())
                //创建保存图片文件夹
                dirs.mkdirs();

            Log.i("SaveImg", "file uri==>" + path);
            File file = new File(path + fileName);

            FileOutputStream out = null;
            out = new FileOutputStream(file);
            bitmapUri.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            Uri uri = UriUtils.getUriFromPath(context, file.getAbsolutePath());
            // The media scanner broadcast lets the new file show up in gallery apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            fileUri = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileUri;
    }

}
