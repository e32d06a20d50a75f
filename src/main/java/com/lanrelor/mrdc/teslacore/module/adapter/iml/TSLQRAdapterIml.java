/*
 * Generates QR code images, scans codes with the camera and decodes codes from image files, all
 * with ZXing. generateQR renders a BitMatrix into an ARGB bitmap in the caller's colours and
 * writes it as a PNG under the cache directory. scanCode launches CaptureActivity through
 * TSLResultProxyActivity and converts the result intent. decScan loads an image file into pixels
 * and runs MultiFormatReader over them. Success results are maps with an errMsg entry; failures
 * are reported as error strings.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLQRAdapterInterface;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码适配器：ZXing生成二维码图片，zxing-android-embedded的CaptureActivity扫码，解析二维码图片
 */
public class TSLQRAdapterIml implements TSLQRAdapterInterface {

    /**
     * 生成的PNG存入缓存目录，结果为 {tempFilePath}
     */
    @Override
    public void generateQR(Context context, String text, String width, String height, int colorFg, int colorBg, TSLCallAdapterInterface function) {
        try {
            // Width and height arrive as strings, and a non-numeric value raises
            // NumberFormatException, which the catch below reports as a failure.
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The quiet zone is one module wide around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            // The matrix is scaled to exactly w by h, so for 200 and 200 each matrix cell maps to
            // one output pixel.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are laid out row by row: with w 200, the point x 5, y 2 lands at
                    // index 2*200+5 = 405.
                    pixels[y * w + x] = matrix.get(x, y) ? colorFg : colorBg;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            // Each call writes a new file named by the current milliseconds in cache/tsl_qrcode,
            // and earlier files are left in place.
            File file = new File(new File(context.getCacheDir(), "tsl_qrcode"), System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Map<String, Object> result = new HashMap<>();
            result.put("tempFilePath", file.getAbsolutePath());
            result.put("errMsg", "generateQR:ok");
            function.success(result);
        } catch (NumberFormatException | WriterException | IOException e) {
            function.error("generateQR:fail " + e.getMessage());
        }
    }

    /**
     * 打开扫码页，结果为 {result, scanType}
     */
    @Override
    public void scanCode(Context context, final TSLCallAdapterInterface function) {
        TSLResultProxyActivity.start(context, new Intent(context, CaptureActivity.class), new TSLResultProxyActivity.OnResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // A result other than RESULT_OK, or a missing intent, is reported as a cancel.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    function.error("scanCode:fail cancel");
                    return;
                }
                Map<String, Object> result = new HashMap<>();
                // These are the extra keys under which CaptureActivity returns the decoded text
                // and the barcode format name.
                result.put("result", data.getStringExtra("SCAN_RESULT"));
                result.put("scanType", data.getStringExtra("SCAN_RESULT_FORMAT"));
                result.put("errMsg", "scanCode:ok");
                function.success(result);
            }
        });
    }

    /**
     * 解析二维码图片，textToDec 为图片路径，结果为 {result, scanType}
     */
    @Override
    public void decScan(Context context, String textToDec, TSLCallAdapterInterface function) {
        String path = textToDec.startsWith("file://") ? Uri.parse(textToDec).getPath() : textToDec;
        // decodeFile returns null when the file is missing or not a decodable image, which is
        // reported below as a failure.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            function.error("decScan:fail not an image " + textToDec);
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // A stride of w packs the rows with no gaps, matching the layout RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // MultiFormatReader tries every supported barcode format, so scanType can be a format
            // other than QR.
            Result decoded = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            Map<String, Object> result = new HashMap<>();
            result.put("result", decoded.getText());
            result.put("scanType", decoded.getBarcodeFormat().toString());
            result.put("errMsg", "decScan:ok");
            function.success(result);
        } catch (ReaderException e) {
            function.error("decScan:fail no code found");
        }
    }
}
