/*
 * Checks the update flow: UpdataUtils.updata builds an AlertDialog from an AppUpdataModel, and
 * accepting it downloads the APK from a MockWebServer. The test then waits for the install intent.
 * The APK is expected under a folder named by appStorePath, with appName as its file name and
 * exactly the served bytes.
 */
package com.obmerex.collect.updata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obmerex.collect.updata.model.AppUpdataModel;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The update dialog downloads the APK and starts its install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdataUtilsTest {

    @Test
    public void acceptingTheUpdateDownloadsAndInstallsTheApk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("APK-BYTES"));
        server.start();
        try {
            // appIsMust false makes the update optional. The title is built from appVersion, as
            // "发现新版本 2.0.1" below shows.
            AppUpdataModel model = new AppUpdataModel();
            model.appName = "security.apk";
            model.appStorePath = "apk";
            model.appDownloadUrl = server.url("/app/security.apk").toString();
            model.appVersion = "2.0.1";
            model.appMessage = "修复问题";
            model.appIsMust = false;
            // updata returns the dialog unshown, so the test shows it before reading the title.
            // The third argument is passed as null.
            Dialog dialog = UpdataUtils.updata(activity, model, null);
            dialog.show();
            assertEquals("发现新版本 2.0.1", shadowOf((AlertDialog) dialog).getTitle().toString());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            Intent install = null;
            // The download runs in the background, so the loop polls up to 200 × 25 ms for the
            // install intent.
            for (int i = 0; i < 200 && install == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(activity).getNextStartedActivity();
                if (install == null) Thread.sleep(25);
            }
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent is ACTION_VIEW with the package-archive MIME type, pointing at
            // the saved file.
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            assertEquals("security.apk", apk.getName());
            assertEquals("apk", apk.getParentFile().getName());
            // "APK-BYTES" is 9 characters, so a complete download is exactly 9 bytes long.
            assertEquals(9, apk.length());
            // Starting the installer also finishes the host activity.
            assertTrue(activity.isFinishing());
        } finally {
            server.shutdown();
        }
    }
}
