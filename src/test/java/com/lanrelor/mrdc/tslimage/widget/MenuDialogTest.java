/*
 * Shows MenuDialog for an image URL served by MockWebServer. It checks that the window spans the
 * full width at the bottom and that cancel closes the dialog. It checks that save stores the image
 * in the cache root under the file name from the URL and shows a success toast. A second save of
 * the same URL uses the cached file and makes no request. A 404 closes the dialog with a failure
 * toast. The adapters are installed once, and every later save in the test goes through them.
 */
package com.lanrelor.mrdc.tslimage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanrelor.mrdc.teslacore.TSLGlobal;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLImageAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.tslimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** C5: the save/cancel bottom sheet over an image, saving through the app's net and image adapters. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {

    @Test
    public void cancelClosesAndSaveDownloadsOnceIntoTheAlbum() throws Exception {
        // The application and both adapters are set before any dialog opens, so save has them when
        // it runs.
        TSLGlobal.init(RuntimeEnvironment.getApplication());
        TSLModuleAdapterManager.getInstance().setTSLNetAdapter(new TSLNetAdapterIml()).setTslImageAdapter(new TSLImageAdapterIml());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG gives the server a real image body to send.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        try {
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            // The last path segment, menu-photo.png, becomes the saved file's name in the cache
            // root.
            String url = server.url("/img/menu-photo.png").toString();

            MenuDialog dialog = new MenuDialog(page, page, url);
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
            dialog.findViewById(R.id.tv_cancel).performClick();
            assertFalse(dialog.isShowing());

            dialog = new MenuDialog(page, page, url);
            dialog.show();
            dialog.findViewById(R.id.tv_save).performClick();
            // The download finishes asynchronously. The loop sleeps and idles the main looper
            // until the dialog closes or ten seconds pass, so the toast and the dismiss posted to
            // the main thread can run.
            for (long end = System.currentTimeMillis() + 10000; dialog.isShowing() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            assertTrue(new File(TSLFileUtil.getCacheRootPath(), "menu-photo.png").isFile());

            // a second save finds the file in the cache and does not download again
            dialog = new MenuDialog(page, page, url);
            dialog.show();
            dialog.findViewById(R.id.tv_save).performClick();
            // A single idle is enough here, because the cached file lets save close the dialog
            // without waiting on the network.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            // Only one request reached the server, so the second save did not download.
            assertEquals(1, server.getRequestCount());

            // a failed download toasts on the UI thread and closes the dialog
            server.enqueue(new MockResponse().setResponseCode(404));
            // The 404 is queued after the photo's response was used, so it answers the request for
            // missing.png.
            dialog = new MenuDialog(page, page, server.url("/img/missing.png").toString());
            dialog.show();
            dialog.findViewById(R.id.tv_save).performClick();
            for (long end = System.currentTimeMillis() + 10000; dialog.isShowing() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(dialog.isShowing());
            assertEquals("下载图片失败", ShadowToast.getTextOfLatestToast());
        } finally {
            server.shutdown();
        }
    }
}
