/*
 * Launches whatever activity the manifest names as launcher, waits for its first dialog and draws
 * the window with that dialog into one PNG. The privacy agreement server is started on port 18731
 * with one agreement published, so the launch has a dialog to show. The server is stopped in
 * finally, whatever happens.
 */
package com.lanrelor.drws_wlmqwjw;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanrelor.mrdc.teslacore.WeexPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.PrivacyAgreementServer;

/**
 * "Starts the program" (mvn -Prun test): starts the privacy agreement server stand-in where
 * assets/app.json points, launches the manifest's LAUNCHER activity and writes the welcome screen
 * with its privacy dialog to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {
    @Test
    public void launchAndScreenshot() throws Exception {
        PrivacyAgreementServer server = new PrivacyAgreementServer().start(18731);
        server.publish("tsl12", 1, "1", "1", "隐私政策", "<p>请阅读并同意隐私政策</p>");
        try {
            // The returned context supplies the package manager and package name used to look up
            // the launch intent.
            Context context = WeexPage.createProviders();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            assertNotNull("no launcher activity in the manifest", intent);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Polls up to 300 times at 20 ms for a dialog, idling the main looper each round.
            // Unlike waitFor in the other tests, this loop does not fail if no dialog appears; the
            // screenshot is then the window alone.
            for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. The qualifiers set a 360 by 640 dp
            // xhdpi screen, which has two pixels per dp.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                View dialogView = dialog.getWindow().getDecorView();
                // Centres the dialog over the window. For example, a 720 pixel wide window and a
                // 600 pixel wide dialog give a shift of (720 - 600) / 2 = 60 pixels. The canvas is
                // not restored afterwards, since nothing else is drawn.
                canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            // The output path can be changed with the screenshot.file system property. The parent
            // directories are created if they are missing.
            File out = new File(System.getProperty("screenshot.file", "target/screen.png"));
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        } finally {
            server.stop();
        }
    }
}
