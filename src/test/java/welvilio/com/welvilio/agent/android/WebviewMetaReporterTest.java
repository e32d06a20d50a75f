/*
 * Drives the WebView JavaScript bridge the way a page script would. It sends a page-timing report
 * and then a JS error report as JSON strings. The next upload captured by the harness is then
 * checked for one webview crash and one webview result that carry those fields.
 */
package welvilio.com.welvilio.agent.android;

import static org.junit.Assert.assertEquals;

import com.lanrelor.tesla.bragent.AgentHarness;
import com.welvilio.agent.android.webview.WelvilioJavaScriptBridge;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's timings and a JS error, reported through the JavaScript bridge, are uploaded. */
@RunWith(RobolectricTestRunner.class)
public class WebviewMetaReporterTest {

    @Test
    public void pageTimingAndJsErrorAreUploaded() throws Exception {
        // Sets up the agent module before the bridge is made. The return value is not kept,
        // because later checks read only the harness's upload queue.
        AgentHarness.module();
        WelvilioJavaScriptBridge bridge = new WelvilioJavaScriptBridge();
        long now = System.currentTimeMillis();
        // Times go in as milliseconds and firstPaintTime as a string, but microseconds are
        // expected back: "300" becomes 300000 and the 2000 ms span becomes 2000000.
        bridge.reportPage(new JSONObject().put("startTime", now - 2000).put("endTime", now)
                .put("firstPaintTime", "300").put("dnsTime", "20").put("loadTime", "1500")
                .put("url", "https://m.example/p").put("title", "Home page").put("userAgent", "UA/1").toString());
        // the error's handling uploads, after the page queued before it
        bridge.reportJsError(new JSONObject().put("message", "x is undefined").put("lineNumber", "-1")
                .put("stack", "TypeError: x is undefined\n    at f (https://m.example/a.js:12:34)")
                .put("userAgent", "UA/1").put("errorObj", "{}").put("pageUrl", "https://m.example/p")
                .put("href", "https://m.example/p#top").put("webviewName", "main").put("time", now).toString());

        PBSDKTransfer.UploadData data = AgentHarness.nextUpload().request.getUploadDataRequest().getDatas(0);
        PBSDKData.WebviewCrash crash = data.getWebviewCrashes(0);
        assertEquals("x is undefined", crash.getCausedBy());
        assertEquals("UA/1", crash.getUserAgent());
        // Of the fields sent, only the stack holds TypeError, so the name has to come from it.
        assertEquals("TypeError", crash.getExceptionName());
        assertEquals("https://m.example/p", crash.getRequestUrl());
        assertEquals("main", crash.getWebviewName());

        PBSDKData.WebviewResult page = data.getWebviewResults(0);
        // The expected webview name is the page's title, not the webviewName sent with the error.
        assertEquals("Home page", page.getWebviewName());
        assertEquals("https://m.example/p", page.getRequestUrl());
        assertEquals(300000, page.getFirstPaintTimeUs());
        assertEquals(2000000L, page.getEndTimeUs() - page.getStartTimeUs());
    }
}
