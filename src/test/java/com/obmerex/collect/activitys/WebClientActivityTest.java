/*
 * Drives WebClientActivity the way it is started in the app: through YLModule's gotoPage, or
 * through a plain intent with a url and a type. Page events are pushed by calling the shadowed
 * WebViewClient and WebChromeClient directly. JS commands go through the "JS2NativeService"
 * object's callNative. Replies to the page are read back as the last javascript: URL loaded, or as
 * the last evaluateJavascript call and its callback. The tests cover the error view, the
 * online-test guard on back and close, stored data, QR scanning, payment, dialing, the PDF
 * hand-off, image upload and the offline video warning.
 */
package com.obmerex.collect.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.obmerex.collect.R;
import com.obmerex.collect.yilianWebView.WebViewActivityTest;
import com.tencent.cos.server.CosStorageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** WebClientActivity as YLModule and the privacy link start it; JS commands through JS2NativeService. */
@RunWith(RobolectricTestRunner.class)
public class WebClientActivityTest {
    private static final String PAGE = "https://course.example/h5/list";

    @Before
    public void grant() {
        // Runs before each test so the camera, call and storage checks pass without a permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Started by the registered "YLModule" (gotoPage) as a JS page calls it. */
    static WebClientActivity open(String name, String url, String finishUrl) throws Exception {
        // The intent comes from running the registered module's gotoPage, so the extras match what
        // a JS page would produce.
        Intent intent = WebViewActivityTest.fromYLModule(name, url, finishUrl, WebClientActivity.class);
        return Robolectric.buildActivity(WebClientActivity.class, intent).setup().get();
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    static ShadowWebView shadow(Activity activity) {
        return shadowOf(web(activity));
    }

    static void js(Activity activity, String command) throws Exception {
        // The interface object's class is not referenced here, so callNative(String) is found and
        // invoked by reflection. Idling afterwards runs UI work the command posts.
        Object service = shadow(activity).getJavascriptInterface("JS2NativeService");
        service.getClass().getMethod("callNative", String.class).invoke(service, command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Activity activity, String jsPrefix) throws Exception {
        // String.valueOf turns a null last URL into "null", so the loop keeps polling instead of
        // failing before anything loads. The bound is 200 × 25 ms.
        for (int i = 0; i < 200 && !String.valueOf(shadow(activity).getLastLoadedUrl()).startsWith(jsPrefix); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(shadow(activity).getLastLoadedUrl(), shadow(activity).getLastLoadedUrl().startsWith(jsPrefix));
    }

    @Test
    public void browsesWithErrorViewAndOnlineTestBackAndClose() throws Exception {
        // "pay/finish" is the finish URL: any page start containing it closes the screen, as
        // checked at the end.
        WebClientActivity activity = open("课程", PAGE, "pay/finish");
        WebView web = web(activity);
        ShadowWebView shadow = shadow(activity);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_headerview).getVisibility());
        assertNotNull(shadow.getJavascriptInterface("tesla_h5nativebrige"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        WebViewClient client = shadow.getWebViewClient();
        // An error reported between start and finish leaves the error view shown and the WebView
        // hidden. Tapping the error view reloads exactly once.
        client.onPageStarted(web, PAGE, null);
        client.onReceivedError(web, -2, "net::ERR", PAGE);
        client.onPageFinished(web, PAGE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_error).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        activity.findViewById(R.id.webview_error).performClick();
        assertEquals(1, shadow.getReloadInvocations());

        // a link opened, left with back and tapped again opens again
        assertFalse(client.shouldOverrideUrlLoading(web, "https://course.example/h5/lesson"));
        client.onPageStarted(web, "https://course.example/h5/lesson", null);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://course.example/h5/lesson"));

        // an online test asks the page first; evaluateJavascript hands over a JSON value
        assertFalse(client.shouldOverrideUrlLoading(web, "https://course.example/onlineTest?id=1"));
        // With canGoBack true, a YES answer on the back button goes back rather than finishing.
        shadow.setCanGoBack(true);
        activity.findViewById(R.id.header_left_small).performClick();
        // Back asks the page through testBlock(1) and close through testBlock(2). The callback
        // receives the JSON-quoted string, so the value keeps its quotes.
        assertEquals("javascript:testBlock(1)", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"YES\"");
        assertEquals(1, shadow.getGoBackInvocations());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key asks the same question; its YES makes the second goBack.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"YES\"");
        assertEquals(2, shadow.getGoBackInvocations());
        activity.findViewById(R.id.text_close).performClick();
        assertEquals("javascript:testBlock(2)", shadow.getLastEvaluatedJavascript());
        // NO keeps the activity open; a later YES on the same callback finishes it.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"NO\"");
        assertFalse(activity.isFinishing());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"YES\"");
        assertTrue(activity.isFinishing());

        WebClientActivity paying = open("课程", PAGE, "pay/finish");
        // The started URL contains the finish URL "pay/finish", so the activity finishes.
        shadow(paying).getWebViewClient().onPageStarted(web(paying), "https://course.example/pay/finish?no=1", null);
        assertTrue(paying.isFinishing());
    }

    @Test
    public void privacyLinkShowsThePageWithoutHeader() {
        // the intent of WelcomeActivity's privacy link (onClickPrivacy)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebClientActivity.class)
                .putExtra("url", "https://privacy.example/agreement.html").putExtra("type", 2);
        // Type 2 hides the header and loads the url extra as given.
        WebClientActivity activity = Robolectric.buildActivity(WebClientActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_headerview).getVisibility());
        assertEquals("https://privacy.example/agreement.html", shadow(activity).getLastLoadedUrl());
    }

    @Test
    public void jsCommandsAnswerThePage() throws Exception {
        WebClientActivity activity = open("课程", PAGE, null);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected WIFI network is reported to the page as 'wifi'.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        js(activity, "netWorkType");
        assertEquals("javascript:receiveNativeNetWorkMessage('wifi')", shadow(activity).getLastLoadedUrl());

        js(activity, "title:我的课程");
        assertEquals("我的课程", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());

        js(activity, "setData:{\"key\":\"course\",\"value\":\"it's 42\"}");
        js(activity, "getData:{\"key\":\"course\"}");
        // A single quote in the stored value is backslash-escaped inside the quoted JS argument,
        // so "it's 42" becomes 'it\'s 42'.
        assertEquals("javascript:obtainData('it\\'s 42')", shadow(activity).getLastLoadedUrl());
        js(activity, "deleteData:{\"key\":\"course\"}");
        js(activity, "getData:{\"key\":\"course\"}");
        // After deleteData, getData answers with an empty string rather than skipping the reply.
        assertEquals("javascript:obtainData('')", shadow(activity).getLastLoadedUrl());

        js(activity, "qrCode");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The SCAN_RESULT extra is wrapped as {"qrcode": value} and passed to
        // receiveNativeMessage.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SIGN-IN-7"));
        assertEquals("javascript:receiveNativeMessage('{\"qrcode\":\"SIGN-IN-7\"}')", shadow(activity).getLastLoadedUrl());

        js(activity, "qrCodeFail");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyCourseGoesToAlipayAndAnswersUnpaid() throws Exception {
        WebClientActivity activity = open("课程", PAGE, null);
        // The order string after "buyCourse:" starts the payment off the main thread. The loop
        // waits up to 1200 × 50 ms for a toast, then checks the failure text and that no
        // payResault call reached the page.
        js(activity, "buyCourse:app_id=1&biz_content=%7B%7D&sign=x");
        for (int i = 0; i < 1200 && org.robolectric.shadows.ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("支付失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!String.valueOf(shadow(activity).getLastLoadedUrl()).contains("payResault"));
    }

    @Test
    public void telLinksHandTheNumberToTheDialer() throws Exception {
        WebClientActivity activity = open("课程", PAGE, null);
        // A tel: link is consumed (returns true) and opens the dialer with ACTION_DIAL, not a
        // direct call.
        assertTrue(shadow(activity).getWebViewClient().shouldOverrideUrlLoading(web(activity), "tel:01012345"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:01012345"), call.getData());
    }

    @Test
    public void pdfLinkIsDownloadedShownAndItsReadResultGoesToTheSite() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("%PDF-1.4 /Type /Pages /Count 2"));
        server.start();
        try {
            WebClientActivity activity = open("课程", PAGE, null);
            String pdf = server.url("/files/lesson1.pdf").toString();
            // The URL after "PDFurl=" is downloaded, and the link is consumed instead of loaded.
            assertTrue(shadow(activity).getWebViewClient().shouldOverrideUrlLoading(web(activity),
                    "https://course.example/viewer?PDFurl=" + pdf));
            Intent show = null;
            // The download is asynchronous, so the loop polls for the started-for-result intent,
            // up to 200 × 25 ms.
            for (int i = 0; i < 200 && show == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                show = started == null ? null : started.intent;
                if (show == null) Thread.sleep(25);
            }
            assertEquals(PDFClientActivity.class.getName(), show.getComponent().getClassName());
            // The file is stored under a downAppStoreDir folder with the name from the URL path.
            assertTrue(show.getStringExtra("pdf_file_path").endsWith("/downAppStoreDir/lesson1.pdf"));
            // Result code 200 with read result 1 is forwarded to the page as changPdfStatus('1').
            shadowOf(activity).receiveResult(show, 200, new Intent().putExtra("pdf_read_result", 1));
            assertEquals("javascript:changPdfStatus('1')", shadow(activity).getLastLoadedUrl());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void chosenImagesAreUploadedAndTheirUrlsGoToThePage() throws Exception {
        CosStorageServer cos = new CosStorageServer();
        System.setProperty("cos.server", cos.baseUrl());
        try {
            WebClientActivity activity = open("课程", PAGE, null);
            // The JSON after "chooseImageArr:" becomes the upload config, the same shape
            // CSUploadHelper takes. The picker is started for result.
            js(activity, "chooseImageArr:{\"imageNum\":1,\"sign\":\"SIGN\",\"bucket\":\"photos\",\"appId\":\"1250000\"}");
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
            File photo = new File(activity.getCacheDir(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{1, 2, 3});
            }
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(photo.getAbsolutePath());
            // Chosen paths come back in the "select_result" string list and are then uploaded to
            // the COS server.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
            await(activity, "javascript:receiveNativeMessage(");
            // In the expected URL each slash appears as \\/: the JSON-escaped \/ with its
            // backslash escaped again for the quoted JS argument.
            assertEquals("javascript:receiveNativeMessage('{\"imageUrlArr\":[\"" + cos.baseUrl().replace("/", "\\\\/")
                    + "\\\\/1250000\\\\/photos\\\\/photo.jpg\"]}')", shadow(activity).getLastLoadedUrl());
        } finally {
            System.clearProperty("cos.server");
            cos.stop();
        }
    }

    @Test
    public void playVideoConsoleMessageWarnsWithoutNetwork() throws Exception {
        WebClientActivity activity = open("课程", PAGE, null);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the playVideo console message open an alert with the
        // webview_no_network text.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadow(activity).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("consoleAction=playVideo", PAGE, 1, ConsoleMessage.MessageLevel.LOG));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.webview_no_network), shadowOf(dialog).getMessage().toString());
    }
}
