/*
 * Drives the base start screens under Robolectric against a local MockWebServer. The debug entry
 * screen turns a typed host into a splash launch, or a scanned code into remote-debug settings.
 * The splash screen fetches a config, a zip or a patch bundle, stores or unpacks it under the
 * package dir, and then starts the Weex page activity with the bundle address. Tests poll with
 * waitFor, which sleeps so that background work can progress and drains the main looper so that
 * posted callbacks run. The welcome tests also need the privacy agreement server on the fixed port
 * 18731.
 */
package com.lanrelor.drws_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanrelor.drws_wlmqwjw.WelcomeActivityTest;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.zjprivacy.PrivacyCheckUtils;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PrivacyAgreementServer;

/** drws_base's start screens. */
@RunWith(RobolectricTestRunner.class)
public class StartActivitiesTest {

    /**
     * Polls up to 300 times at 20 ms each, about six seconds. Each round sleeps so worker threads
     * can progress, then idles the main looper so their posted results run. The final assert fails
     * the test if done is still false; done is called once more there, so it must be safe to call
     * repeatedly.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Before
    public void setUp() {
        // Grants every permission the base application asks for, so the screens under test skip
        // the runtime request. The shared welcome scenario denies them again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseApplication.getPermissions());
    }

    @Test
    public void bundleAddressOpensTheSplashWhichFetchesTheConfigAndOpensThePage() throws Exception {
        MockWebServer web = new MockWebServer();
        // Only one response is queued, so the test expects exactly one request from the splash:
        // the app.json fetch checked below.
        web.enqueue(new MockResponse().setBody("{\"start_page\":\"index.js\"}"));
        web.start();
        String host = "127.0.0.1:" + web.getPort();

        startWeexActivity start = Robolectric.buildActivity(startWeexActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.bundle_address)).setText(host);
        start.findViewById(R.id.tu_debug).performClick();
        Intent splashIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(OldSplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals("http://" + host + "/dist/index/index.js", splashIntent.getDataString());

        OldSplashActivity splash = Robolectric.buildActivity(OldSplashActivity.class, splashIntent).setup().get();
        // Waiting for the splash to finish gives it time to download and store the config before
        // the checks below.
        waitFor(splash::isFinishing);
        RecordedRequest request = web.takeRequest();
        // The config is fetched from beside the bundle: /dist/index/index.js leads to
        // /dist/index/app.json.
        assertEquals("/dist/index/app.json", request.getPath());
        // The config is stored under the package named after the bundle's directory, "index".
        assertTrue(new File(TSLFileUtil.getPackageConfigFilePath("index")).exists());
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(TSLCoreWXPageActivity.class.getName(), page.getComponent().getClassName());
        // The page activity receives the bundle address unchanged.
        assertEquals(splashIntent.getDataString(), page.getDataString());
        web.shutdown();
    }

    @Test
    public void aPatchBundleIsMergedWithTheUnpackedPackageAndItsStartPageOpened() throws Exception {
        // The packaged index.zip asset serves as the installed old version. The new zip, holding
        // only app.json and patched.js, is the target to diff against.
        byte[] oldZip;
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("pkg/index.zip")) {
            okio.Buffer buffer = new okio.Buffer();
            buffer.readFrom(in);
            oldZip = buffer.readByteArray();
        }
        java.io.ByteArrayOutputStream newZip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(newZip)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("app.json"));
            zip.write("{\"start_page\":\"index.js\"}".getBytes("UTF-8"));
            zip.putNextEntry(new java.util.zip.ZipEntry("patched.js"));
            zip.write("// patched".getBytes("UTF-8"));
        }
        File old = new File(TSLFileUtil.getPackageZipFielPath("index"));
        old.getParentFile().mkdirs();
        // Writes the old zip where the package's zip path points, so the patch has a base to apply
        // to.
        java.nio.file.Files.write(old.toPath(), oldZip);
        // The single control triple covers the first half of the old zip's length with diff bytes
        // and the rest of the new zip with extra bytes. The two lengths therefore sum to the new
        // zip's size: oldLen/2 + (newSize - oldLen/2) = newSize.
        byte[] patch = com.lanrelor.mrdc.teslacore.module.TSLPackageManagerModuleTest.bsdiff(oldZip, newZip.toByteArray(),
                new long[][]{{oldZip.length / 2, newZip.size() - oldZip.length / 2, 0}});
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBodyDelay(300, java.util.concurrent.TimeUnit.MILLISECONDS).setBody(new okio.Buffer().write(patch)));
        web.start();
        Intent splashIntent = new Intent(RuntimeEnvironment.getApplication(), OldSplashActivity.class)
                .setData(android.net.Uri.parse(web.url("/dist/index.patch.zip").toString()));

        OldSplashActivity splash = Robolectric.buildActivity(OldSplashActivity.class, splashIntent).setup().get();
        // Waits until the download request has arrived before polling for the merged file.
        waitFor(() -> web.getRequestCount() == 1);
        // the patch is applied off the main thread: it is done while the main looper stands still
        File merged = new File(TSLFileUtil.getPackageDir("index") + "newIndex.zip");
        // Uses plain sleeps here, up to six seconds, so the merged zip is seen before any
        // main-thread follow-up is allowed to run.
        for (int i = 0; i < 300 && !merged.exists(); i++) Thread.sleep(20);
        assertTrue(merged.exists());
        waitFor(splash::isFinishing);
        // patched.js exists only in the new zip, so finding it unpacked shows that the merged zip,
        // not the old one, was extracted.
        assertTrue(new File(TSLFileUtil.getPackageDir("index") + "patched.js").exists());
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(TSLCoreWXPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getDataString().endsWith("/index/index.js"));
        web.shutdown();
    }

    @Test
    public void aScannedDevtoolCodeSwitchesOnRemoteDebugging() {
        // The scan button uses the camera, so camera permission is granted on top of the base set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        startWeexActivity start = Robolectric.buildActivity(startWeexActivity.class).setup().get();
        start.findViewById(R.id.qr_scan).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(com.journeyapps.barcodescanner.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Hands back a scan result as the scanner would. The expected effect is that the
        // _wx_devtool query value becomes the remote debug proxy url and debug connection is
        // switched on.
        shadowOf(start).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1:8088/index.js?_wx_devtool=ws://127.0.0.1:8088/debug"));
        assertEquals("ws://127.0.0.1:8088/debug", com.taobao.weex.WXEnvironment.sRemoteDebugProxyUrl);
        assertTrue(com.taobao.weex.WXEnvironment.sDebugServerConnectable);
    }

    @Test
    public void aZipBundleIsDownloadedUnpackedAndItsStartPageOpened() throws Exception {
        MockWebServer web = new MockWebServer();
        // The packaged index.zip asset is served as the download, so the unpacked files are those
        // of the app's own index package, such as home.js.
        try (java.io.InputStream zip = RuntimeEnvironment.getApplication().getAssets().open("pkg/index.zip")) {
            okio.Buffer body = new okio.Buffer();
            body.readFrom(zip);
            web.enqueue(new MockResponse().setBody(body));
        }
        web.start();
        Intent splashIntent = new Intent(RuntimeEnvironment.getApplication(), OldSplashActivity.class)
                .setData(android.net.Uri.parse(web.url("/dist/index.zip").toString()));

        OldSplashActivity splash = Robolectric.buildActivity(OldSplashActivity.class, splashIntent).setup().get();
        waitFor(splash::isFinishing);
        assertTrue(new File(TSLFileUtil.getPackageDir("index") + "home.js").exists());
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(TSLCoreWXPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getDataString().endsWith("/index/index.js"));
        web.shutdown();
    }

    @Test
    public void welcomeWithoutAgreementLoadsTheIndexPage() throws Exception {
        // Starts the agreement server with nothing published, so the welcome screen has no
        // agreement to show and goes straight to the page.
        PrivacyAgreementServer server = new PrivacyAgreementServer().start(18731);
        // isPrivacyDialogShowing is a static flag shared across tests, so it is cleared before
        // each launch.
        PrivacyCheckUtils.isPrivacyDialogShowing = false;
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor(() -> welcome.mUri != null);
            assertTrue(welcome.mUri.getPath().endsWith("/index/index.js"));
            // Exactly one view is expected in the container once the page has loaded.
            assertEquals(1, welcome.mContainer.getChildCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void welcomeUnpacksAgainAfterADeniedFirstUnpackingOrAnUpdate() throws Exception {
        PrivacyAgreementServer server = new PrivacyAgreementServer().start(18731);
        PrivacyCheckUtils.isPrivacyDialogShowing = false;
        try {
            // Runs the shared scenario from WelcomeActivityTest with this package's
            // WelcomeActivity, which is a different class from the launcher's class of the same
            // name.
            WelcomeActivityTest.deniedFirstUnpackingOrAnUpdateUnpacksAgain(WelcomeActivity.class);
        } finally {
            server.stop();
        }
    }
}
