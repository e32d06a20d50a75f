/*
 * Runs the tsl-qrcode module on a plain activity. generateQR writes a QR image to a file and
 * decScan reads that file back. scanCode goes through TSLResultProxyActivity, which starts
 * CaptureActivity for a result and forwards SCAN_RESULT to the success callback. Bad input, such
 * as an image with no code or a non-numeric width, goes to the fail callback.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLResultProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TSLQRModuleTest {

    private final TslAppModules.Rec ok = new TslAppModules.Rec(), fail = new TslAppModules.Rec();

    @Test
    public void generateThenDecodeTheImageAndScanWithCaptureActivity() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        TSLQRModule qr = TslAppModules.module("tsl-qrcode", page);

        // Width and height arrive as strings and are parsed as numbers; colorFg sets the color of
        // the dark modules, while the light ones stay white.
        qr.generateQR(JSONObject.parseObject("{text:'https://example.org/扫码?id=1',width:'240',height:'240',colorFg:'#112233'}"), ok, fail, null);
        Map<String, Object> made = ok.await();
        assertEquals("generateQR:ok", made.get("errMsg"));
        String path = (String) made.get("tempFilePath");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(240, bitmap.getWidth());
        java.util.Set<Integer> colors = new java.util.HashSet<>();
        // Sampling every third pixel must find only the two colors 0xff112233 and opaque white, so
        // the image has no scaling blur or other shades.
        for (int y = 0; y < 240; y += 3) {
            for (int x = 0; x < 240; x += 3) {
                colors.add(bitmap.getPixel(x, y));
            }
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(0xff112233, 0xffffffff)), colors);

        qr.decScan(JSONObject.parseObject("{filePath:'" + path + "'}"), ok, fail, null);
        Map<String, Object> read = ok.await();
        // The decoded text must match exactly, including its non-ASCII path part.
        assertEquals("https://example.org/扫码?id=1", read.get("result"));
        assertEquals("QR_CODE", read.get("scanType"));
        assertEquals("decScan:ok", read.get("errMsg"));

        // a picture without a code
        File blank = new File(page.getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            // An empty 50 by 50 bitmap has no code to find.
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        qr.decScan(JSONObject.parseObject("{filePath:'" + blank + "'}"), ok, fail, null);
        assertEquals("decScan:fail no code found", fail.await().get("errMsg"));
        qr.generateQR(JSONObject.parseObject("{text:'x',width:'wide'}"), ok, fail, null);
        assertTrue(((String) fail.await().get("errMsg")).startsWith("generateQR:fail"));

        // scanCode: CaptureActivity is opened for a result and its SCAN_RESULT comes back
        qr.scanCode(ok, fail, null);
        // scanCode starts the proxy activity rather than the scanner itself; the test builds that
        // proxy from the started intent to see what it starts in turn.
        Intent proxy = shadowOf(page).getNextStartedActivity();
        assertEquals(TSLResultProxyActivity.class.getName(), proxy.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(TSLResultProxyActivity.class, proxy).create().get();
        ShadowActivity.IntentForResult capture = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // Delivering RESULT_OK with SCAN_RESULT and SCAN_RESULT_FORMAT extras to the proxy is what
        // completes the scan.
        shadowOf(p).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "code-123").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        Map<String, Object> scanned = ok.await();
        assertEquals("code-123", scanned.get("result"));
        assertEquals("scanCode:ok", scanned.get("errMsg"));
        assertTrue(ok.none());
    }
}
