/*
 * Runs the upload helper and the download utility end to end under Robolectric, against local HTTP
 * servers. The upload tests write small files into the app cache and hand them to CSUploadHelper
 * with a JSON config of imageNum, sign, bucket and appId. The CosStorageServer base URL reaches
 * the helper through the "cos.server" system property, which is cleared again in each finally
 * block. The download tests queue MockWebServer responses in the order requests will arrive, run
 * FileDownloadUtils with a recording listener, and check the saved bytes, the progress values and
 * the toasts. The shared await helper keeps the main looper turning so that callbacks posted from
 * worker threads get delivered.
 */
package com.obmerex.collect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obmerex.collect.download.FileDownloadUtils;
import com.obmerex.collect.download.inter.DownloadListener;
import com.obmerex.collect.upload.CSUploadContract;
import com.obmerex.collect.upload.CSUploadHelper;
import com.obmerex.collect.upload.UploadAccessory1;
import com.tencent.cos.server.CosStorageServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** CSUploadHelper puts files to COS (stand-in server), FileDownloadUtils downloads with its dialog. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    /**
     * Polls at most 200 times and sleeps 25 ms after each check, so the wait is bounded at about 5
     * seconds. Each pass idles the main looper so posted callbacks run before the next check. The
     * final call repeats the condition so a timeout fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Records what the upload helper reports: the finished list and the failure message. The
     * single-item callback is deliberately ignored.
     */
    static class RecordingView implements CSUploadContract.View {
        ArrayList<UploadAccessory1> files;
        String failed;

        @Override public void onUploadResult(ArrayList<UploadAccessory1> list) {
            boolean all = true;
            // A list in which any entry still has a null URL is dropped, so files stays null until
            // a report arrives with every URL filled. An empty list leaves all true and is stored.
            for (UploadAccessory1 a : list) all &= a.getAccessory_url() != null;
            if (all) files = list;
        }
        @Override public void onUploadResult(UploadAccessory1 data) { }
        @Override public void onUploadFailed(String msg) { failed = msg; }
    }

    private static File write(String name, String content) throws Exception {
        // Writes into the application's cache directory, replacing any earlier file of the same
        // name, since tests reuse names.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void uploadsEveryFileAndReportsTheirAccessUrls() throws Exception {
        CosStorageServer cos = new CosStorageServer();
        // Must be set before uploadFiles so the helper addresses the local server. It is cleared
        // in finally so later tests do not inherit it.
        System.setProperty("cos.server", cos.baseUrl());
        try {
            ArrayList<UploadAccessory1> list = new ArrayList<>();
            list.add(new UploadAccessory1(write("a.jpg", "first image").getAbsolutePath()));
            list.add(new UploadAccessory1(write("b.jpg", "second image").getAbsolutePath()));
            RecordingView view = new RecordingView();
            // imageNum 2 matches the two queued files. sign is sent on as the authorization
            // header, as the assertions below check.
            new CSUploadHelper(org.robolectric.RuntimeEnvironment.getApplication(), view).uploadFiles(list,
                    new JSONObject("{\"imageNum\":2,\"sign\":\"SIGN\",\"bucket\":\"photos\",\"appId\":\"1250000\"}"));
            await(() -> view.files != null);

            // The URL is baseUrl + "/" + appId + "/" + bucket + "/" + file name, so "a.jpg" with
            // appId 1250000 and bucket photos becomes baseUrl + "/1250000/photos/a.jpg". Results
            // keep the input order.
            assertEquals(cos.baseUrl() + "/1250000/photos/a.jpg", view.files.get(0).getAccessory_url());
            assertEquals(cos.baseUrl() + "/1250000/photos/b.jpg", view.files.get(1).getAccessory_url());
            // Compares the stored object byte for byte, showing the second file's content reached
            // the right key.
            assertArrayEquals("second image".getBytes("UTF-8"), cos.object("/1250000/photos/b.jpg"));
            assertEquals("SIGN", cos.headers("/1250000/photos/a.jpg").get("authorization"));
            // Each upload carries a pic-operations rule that asks for the imageView2 tpg format
            // conversion.
            assertTrue(cos.headers("/1250000/photos/a.jpg").get("pic-operations").contains("imageView2/format/tpg"));
        } finally {
            System.clearProperty("cos.server");
            cos.stop();
        }
    }

    @Test
    public void uploadWithoutSignFails() throws Exception {
        ArrayList<UploadAccessory1> list = new ArrayList<>();
        list.add(new UploadAccessory1(write("c.jpg", "x").getAbsolutePath()));
        RecordingView view = new RecordingView();
        // An empty sign string must end in onUploadFailed rather than an upload.
        new CSUploadHelper(org.robolectric.RuntimeEnvironment.getApplication(), view).uploadFiles(list,
                new JSONObject("{\"imageNum\":1,\"sign\":\"\",\"bucket\":\"photos\",\"appId\":\"1250000\"}"));
        await(() -> view.failed != null);

        // the screen is left (onDestory) before the answer comes
        RecordingView left = new RecordingView();
        // A second helper is destroyed right after starting, so any failure it posts arrives after
        // onDestory.
        CSUploadHelper helper = new CSUploadHelper(org.robolectric.RuntimeEnvironment.getApplication(), left);
        helper.uploadFiles(list, new JSONObject("{\"imageNum\":1,\"sign\":\"\",\"bucket\":\"photos\",\"appId\":\"1250000\"}"));
        helper.onDestory();
        // Waits up to 200 × 25 ms while the main looper has nothing queued. It then idles once to
        // run whatever was posted, and left.failed must still be null.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(left.failed);
    }

    /**
     * Keeps the final path, the cancel and failure flags, and the highest progress value reported.
     */
    static class RecordingListener implements DownloadListener {
        String path;
        boolean failed, cancelled;
        float highest;

        @Override public void endDownload(String filepath) { path = filepath; }
        /**
         * Keeping the maximum means one out-of-range report anywhere in the run is still visible
         * at the end.
         */
        @Override public void updataDownload(float progress) { highest = Math.max(highest, progress); }
        @Override public void cancelDownload() { cancelled = true; }
        @Override public void failDownload() { failed = true; }
    }

    @Test
    public void downloadsIntoTheDefaultDirectoryOrToastsTheFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MockWebServer server = new MockWebServer();
        byte[] body = new byte[50000];
        // The cast wraps, so the body repeats 0..255. A shifted or truncated write then shows up
        // in the array comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // MockWebServer answers in enqueue order: the first request gets the 50000-byte body and
        // the second gets a 404.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            RecordingListener listener = new RecordingListener();
            FileDownloadUtils download = FileDownloadUtils.getInstance(activity);
            download.setData(server.url("/doc/course.pdf").toString(), "course.pdf").setDownloadListener(listener);
            download.start();
            await(() -> listener.path != null);
            // The file lands in getDefaultDownloadDir under the name given to setData, and
            // endDownload receives its absolute path.
            File file = new File(FileDownloadUtils.getDefaultDownloadDir(activity), "course.pdf");
            assertEquals(file.getAbsolutePath(), listener.path);
            byte[] saved = new byte[body.length];
            try (FileInputStream in = new FileInputStream(file)) {
                // Reading exactly body.length bytes also confirms the file is not shorter than the
                // body.
                assertEquals(body.length, in.read(saved));
            }
            assertArrayEquals(body, saved);

            RecordingListener failing = new RecordingListener();
            // The second download fetches an instance again and targets the 404 path. It expects
            // failDownload plus a toast with the fixed failure text.
            download = FileDownloadUtils.getInstance(activity);
            download.setData(server.url("/doc/missing.pdf").toString(), "missing.pdf").setDownloadListener(failing);
            download.start();
            await(() -> failing.failed);
            assertNotNull(ShadowToast.getLatestToast());
            assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void cancelledDownloadStartsAgainAndAnUnknownLengthStaysWithinPercent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MockWebServer server = new MockWebServer();
        byte[] body = new byte[50000];
        // The 300 ms body delay keeps the first download in flight, so cancel() lands before any
        // bytes arrive.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)).setBodyDelay(300, TimeUnit.MILLISECONDS));
        // The chunked body, sent in 4096-byte chunks, has no Content-Length, so progress cannot be
        // computed against a known total.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(body), 4096));
        server.start();
        try {
            RecordingListener listener = new RecordingListener();
            FileDownloadUtils download = FileDownloadUtils.getInstance(activity);
            download.setData(server.url("/doc/lesson.pdf").toString(), "lesson.pdf").setDownloadListener(listener);
            download.start();
            download.cancel();
            await(() -> listener.cancelled);

            // Reuses the same instance with setData and start. The listener set earlier is still
            // attached and receives the new path.
            download.setData(server.url("/doc/lesson.pdf").toString(), "lesson.pdf").start();
            await(() -> listener.path != null);
            assertEquals(body.length, new File(listener.path).length());
            // Progress must stay at or below 100 even with no known length. The message prints the
            // value seen.
            assertTrue(String.valueOf(listener.highest), listener.highest <= 100);
        } finally {
            server.shutdown();
        }
    }
}
