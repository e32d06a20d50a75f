/*
 * Robolectric tests that make registered Weex components from their tag names through the engine's
 * component holders, attach them to a WXSDKInstance on a live activity, and check what each one
 * shows or fires. The listener installed in setUp appends every component event to the events
 * list, so the assertions read the newest entry after driving the main looper or dispatching
 * input. The create helper binds a change event on each component, and withPages gives a container
 * three div pages to cycle, centre or swipe between. The document-view test also needs the net
 * adapter, storage permissions and a local HTTP server, and waits on the reader view's log.
 */
package com.lanrelor.mrdc.teslacore.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrelor.mrdc.teslacore.component.coverflow.CoverFlowComponent;
import com.lanrelor.mrdc.teslacore.component.slider.TSLSlider;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXDiv;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** T18: the components TeslaManager registers, made from their tag names as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class TSLComponentsTest {
    /**
     * Rebuilt before every test on a new activity. Components created in a test attach to it and
     * report their events through it.
     */
    private WXSDKInstance instance;
    /**
     * Each entry is "ref type params", with params in the map's own toString form, for example "s1
     * change {index=1}". JUnit makes a new test object per test, so the list starts empty each
     * time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
        // Registered before any component exists, so no event fired during creation or property
        // updates is lost.
        instance.setOnComponentEventListener(new WXSDKInstance.OnComponentEventListener() {
            public void onEvent(String ref, String type, Map<String, Object> params) {
                events.add(ref + " " + type + " " + params);
            }
        });
    }

    /**
     * The parent ref falls back to "_root" for top-level components. createView is called here so
     * callers can use the host view at once.
     */
    private WXComponent create(String tag, String ref, WXVContainer parent) throws Exception {
        BasicComponentData data = new BasicComponentData(ref, tag, parent == null ? "_root" : parent.getRef());
        // Binds "change" on the component data, which is the event every component in this class
        // is expected to report.
        data.getEvents().add("change");
        WXComponent c = WXSDKEngine.getComponentHolder(tag).createInstance(instance, parent, data);
        c.createView();
        return c;
    }

    /**
     * Reads the arguments as alternating key and value. props("interval", 1000, "autoPlay", true)
     * gives {interval=1000, autoPlay=true}. An odd count throws at kv[i + 1], and a non-String key
     * throws a ClassCastException.
     */
    private static Map<String, Object> props(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Adds three WXDiv pages with refs p0, p1 and p2. Each page's view is created before addChild,
     * so the container gets a real child view. The same container is returned for chaining.
     */
    private WXVContainer withPages(WXVContainer container) throws Exception {
        for (int i = 0; i < 3; i++) {
            WXDiv page = new WXDiv(instance, container, new BasicComponentData("p" + i, "div", container.getRef()));
            page.createView();
            container.addChild(page);
        }
        return container;
    }

    @Test
    public void sliderAndCyclesliderPlayRoundTheirPages() throws Exception {
        // Both tags resolve to one holder, so cycleslider builds the same TSLSlider class.
        assertSame(WXSDKEngine.getComponentHolder("slider"), WXSDKEngine.getComponentHolder("cycleslider"));
        TSLSlider slider = (TSLSlider) withPages((WXVContainer) create("cycleslider", "s1", null));
        slider.updateProperties(props("interval", 1000, "autoPlay", true));
        // After one 1000 ms interval, autoplay moves from page 0 to page 1 and fires change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("s1 change {index=1}", events.get(events.size() - 1));
        // Two more intervals step 1 to 2 and then wrap 2 to 0 over three pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("s1 change {index=0}", events.get(events.size() - 1));
        // Only the current page stays visible; page 2 is hidden once the slider is back on page 0.
        assertEquals(View.VISIBLE, slider.getChild(0).getHostView().getVisibility());
        assertEquals(View.GONE, slider.getChild(2).getHostView().getVisibility());

        // With infinite off and the slider starting at page 1, five intervals would carry it past
        // the end. It stops at the last page, index 2, instead of wrapping.
        slider.updateProperties(props("infinite", false, "index", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, slider.getCurrentIndex());
        slider.onActivityDestroy();
    }

    @Test
    public void richTextShowsHtml() throws Exception {
        // The tsl-richtext host is a TextView that gets the value parsed as HTML.
        WXComponent richText = create("tsl-richtext", "r1", null);
        richText.updateProperties(props("value", "<b>Bold</b> and <a href=\"https://example.com/a\">link</a>"));
        CharSequence text = ((TextView) richText.getHostView()).getText();
        // The tags are dropped, leaving 13 characters: "Bold" spans 0 to 4 and "link" spans 9 to
        // 13.
        assertEquals("Bold and link", text.toString());
        Spanned spanned = (Spanned) text;
        // The b element becomes one StyleSpan over "Bold", and the anchor becomes a URLSpan
        // carrying its href.
        assertEquals(1, spanned.getSpans(0, 4, StyleSpan.class).length);
        assertEquals("https://example.com/a", spanned.getSpans(9, 13, URLSpan.class)[0].getURL());
    }

    @Test
    public void coverFlowCentresTheCurrentItemAndSwipes() throws Exception {
        CoverFlowComponent flow = (CoverFlowComponent) withPages((WXVContainer) create("tsl-coverflow", "c1", null));
        FrameLayout host = flow.getHostView();
        // Each of the three pages is 100 by 100 inside an exact 500 by 200 host. Measure and
        // layout run first so the transforms below have sizes to work from.
        for (int i = 0; i < 3; i++) {
            host.getChildAt(i).setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        }
        host.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 500, 200);
        // Setting index through props fires change, the same as a swipe does.
        flow.updateProperties(props("index", 1));
        assertEquals("c1 change {index=1}", events.get(events.size() - 1));
        // With item 1 centred, each neighbour sits 60 px to its side at scale 0.8, and the centre
        // item keeps scale 1.
        assertEquals(-60f, host.getChildAt(0).getTranslationX(), 0.01);
        assertEquals(0.8f, host.getChildAt(0).getScaleX(), 0.01);
        assertEquals(1f, host.getChildAt(1).getScaleX(), 0.01);
        assertEquals(60f, host.getChildAt(2).getTranslationX(), 0.01);

        long t = SystemClock.uptimeMillis();
        // The three touch events drag leftwards by 200 px, from x 400 to x 200, which advances to
        // the next item.
        host.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals("c1 change {index=2}", events.get(events.size() - 1));
        // Item 0 is now two places left of centre: 2 times -60 gives -120.
        assertEquals(-120f, host.getChildAt(0).getTranslationX(), 0.01);
    }

    @Test
    public void documentViewFetchesARemoteFileIntoTheCache() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queues a single response whose body is only a short header string, enough to give the
        // cached file a non-zero length.
        server.enqueue(new MockResponse().setBody("%PDF-1.4"));
        server.start();
        TSLModuleAdapterManager.getInstance().setTSLNetAdapter(new TSLNetAdapterIml());
        // Storage permissions are granted before the src update starts the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXComponent doc = WXSDKEngine.getComponentHolder("tsl-document-view").createInstance(instance, null,
                new BasicComponentData("d1", "tsl-document-view", "_root"));
        doc.createView();
        // The file type is set before src, so it is known when the fetched file is opened; the
        // logged "not supported by:pdf" reflects it.
        doc.updateProperties(props("fileType", "pdf"));
        doc.updateProperties(props("src", server.url("/files/report.pdf").toString()));
        // The expected cache file is the cache root plus the last segment of the URL path.
        File cached = new File(TSLFileUtil.getCacheRootPath() + "report.pdf");
        // until the main thread has handed the file to the reader view, whose preOpen refuses it without the X5 core
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("TbsReaderView").isEmpty(); i++) {
            // The loop runs at most 500 rounds of 10 ms, about five seconds. It idles the main
            // looper each round so work posted by the download thread runs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Waits at most one second. A missing request then fails the path assertion instead of
        // throwing a NullPointerException.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/files/report.pdf", request == null ? null : request.getPath());
        assertTrue(cached.length() > 0);
        server.shutdown();
        assertTrue(doc.getHostView() instanceof TbsReaderView);
        // The host view is the component's own mTbsReaderView field.
        assertSame(((TSLFileViewComponent) doc).mTbsReaderView, doc.getHostView());
        assertEquals("not supported by:pdf", ShadowLog.getLogsForTag("TbsReaderView").get(0).msg);

        // a document view on a later page, opened and closed, leaves this one its own reader
        WXComponent other = WXSDKEngine.getComponentHolder("tsl-document-view").createInstance(
                new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get()), null, new BasicComponentData("d2", "tsl-document-view", "_root"));
        other.createView();
        other.onActivityDestroy();
        // Clearing the log makes the wait below stop only on a log line written after this point.
        ShadowLog.clear();
        // A local path is opened without a download. About three seconds are allowed for the
        // reader to log.
        doc.updateProperties(props("src", cached.getAbsolutePath()));
        for (int i = 0; i < 300 && ShadowLog.getLogsForTag("TbsReaderView").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one new log line shows that this view still opened the file with its own reader
        // after the other view was destroyed.
        assertEquals(1, ShadowLog.getLogsForTag("TbsReaderView").size());
    }
}
