/*
 * Calls the adapters the Weex engine holds through the engine's own entry points. It covers bundle
 * download and URI rewriting, the HTTP adapter on local files, the image component's loader, the
 * WebSocket factory and the accessibility role adapter. A MockWebServer started per test serves
 * bundles, images and a socket upgrade. Results arrive on background threads or via the main
 * looper, so every listener pushes a string into one blocking queue and nextEvent pumps the looper
 * while polling it. Tests can therefore assert both what happened and in which order.
 */
package com.lanrelor.mrdc.teslacore.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lanrelor.mrdc.teslacore.TeslaManager;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.appfram.websocket.IWebSocketAdapter;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** T19: the adapters that TeslaManager.init hands to the engine, called where the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class EngineAdaptersTest {
    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    /**
     * Shared sink for render outcomes, component events and socket events, each flattened to a
     * string such as success or img1 load {success=false}.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until an event arrives (work finishes on background threads). */
    private String nextEvent() throws InterruptedException {
        // Alternates a looper idle with a 10 ms poll for up to 500 rounds, about five seconds. It
        // returns null on timeout, so the calling assertEquals fails showing null.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String e = events.poll(10, TimeUnit.MILLISECONDS);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private WXSDKInstance render(String url) {
        WXSDKInstance instance = newInstance();
        // APPEND_ASYNC returns before rendering ends; the outcome reaches events later as success
        // or an exception code.
        instance.renderByUrl("page", url, null, null, WXRenderStrategy.APPEND_ASYNC);
        return instance;
    }

    private WXSDKInstance newInstance() {
        WXSDKInstance instance = new WXSDKInstance(activity);
        // Each instance reports render success, render exceptions with their error code, and
        // component events as ref, type and params.
        instance.registerRenderListener(new IWXRenderListener() {
            public void onViewCreated(WXSDKInstance i, View view) {
            }

            public void onRenderSuccess(WXSDKInstance i, int width, int height) {
                events.add("success");
            }

            public void onRefreshSuccess(WXSDKInstance i, int width, int height) {
            }

            public void onException(WXSDKInstance i, String errCode, String msg) {
                events.add("exception " + errCode);
            }
        });
        instance.setOnComponentEventListener(new WXSDKInstance.OnComponentEventListener() {
            public void onEvent(String ref, String type, Map<String, Object> params) {
                events.add(ref + " " + type + " " + params);
            }
        });
        return instance;
    }

    @Test
    public void bundleFetchUriRewriteAndJsException() throws Exception {
        server.enqueue(new MockResponse().setBody("// bundle"));
        String bundle = server.url("/dist/shop/index.js").toString();
        WXSDKInstance instance = render(bundle);
        assertEquals("success", nextEvent());
        // The engine fetched the bundle from the server at the path given.
        assertEquals("/dist/shop/index.js", server.takeRequest().getPath());

        String base = bundle.substring(0, bundle.indexOf("/dist/"));
        // URIs resolve against the bundle's URL. A root path such as /img/a.png lands under /dist,
        // not the server root, and so does ../img/a.png, which is what the adapter gives when
        // called with base/dist/shop/ directly. A bare b.js stays beside the bundle, and a full
        // https URI comes back unchanged.
        assertEquals(base + "/dist/img/a.png", instance.rewriteUri(Uri.parse("/img/a.png"), "image").toString());
        assertEquals(base + "/dist/img/a.png", instance.rewriteUri(Uri.parse("../img/a.png"), "image").toString());
        assertEquals(base + "/dist/img/a.png", WXSDKManager.getInstance().getURIAdapter().rewrite(base + "/dist/shop/", "image", Uri.parse("../img/a.png")).toString());
        assertEquals(base + "/dist/shop/b.js", instance.rewriteUri(Uri.parse("b.js"), "bundle").toString());
        assertEquals("https://cdn.example/x.png", instance.rewriteUri(Uri.parse("https://cdn.example/x.png"), "image").toString());

        // Cleared first so lines from the earlier render cannot satisfy the check below.
        ShadowLog.clear();
        server.enqueue(new MockResponse().setResponseCode(404));
        render(server.url("/dist/shop/missing.js").toString());
        // A 404 reaches the render listener as wx_network_err, and the JS exception adapter must
        // log a line naming missing.js and bundle download failed.
        assertEquals("exception wx_network_err", nextEvent());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            reported |= item.msg.contains("missing.js") && item.msg.contains("bundle download failed");
        }
        assertTrue("JS exception adapter logs the failure", reported);
    }

    @Test
    public void localPackageFilesAreReadFromDisk() throws Exception {
        File file = new File(activity.getFilesDir(), "pkg/index.js");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("var a = 1;".getBytes("UTF-8"));
        }
        final WXResponse[] got = new WXResponse[2];
        IWXHttpAdapter adapter = WXSDKManager.getInstance().getIWXHttpAdapter();
        WXRequest request = new WXRequest();
        // One request uses a file URI and the other a plain path; an existing file answers 200
        // with its bytes, a missing one 404.
        request.url = Uri.fromFile(file).toString();
        adapter.sendRequest(request, listener(got, 0));
        request = new WXRequest();
        request.url = file.getAbsolutePath() + ".missing";
        adapter.sendRequest(request, listener(got, 1));
        // The results are read right after sendRequest with no waiting, so for local files
        // onHttpFinish has run before sendRequest returns.
        assertEquals("200", got[0].statusCode);
        assertEquals("var a = 1;", new String(got[0].originalData, "UTF-8"));
        assertEquals("404", got[1].statusCode);
    }

    /**
     * Keeps only the final response, in its own slot of the array, so the two requests can be
     * checked apart.
     */
    private static IWXHttpAdapter.OnHttpListener listener(final WXResponse[] got, final int index) {
        return new IWXHttpAdapter.OnHttpListener() {
            public void onHttpStart() {
            }

            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
            }

            public void onHttpUploadProgress(int uploadProgress) {
            }

            public void onHttpResponseProgress(int loadedLength) {
            }

            public void onHttpFinish(WXResponse response) {
                got[index] = response;
            }
        };
    }

    @Test
    public void imageSrcGoesThroughGlide() throws Exception {
        // An 8x4 red bitmap is encoded as PNG in memory. clone gives each response its own copy,
        // since reading a Buffer consumes it.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        final Buffer png = new Buffer();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only paths ending in /ok.png get the image; every other path is answered 404.
                return request.getPath().endsWith("/ok.png") ? new MockResponse().setBody(png.clone())
                        : new MockResponse().setResponseCode(404);
            }
        });
        WXSDKInstance instance = newInstance();
        BasicComponentData data = new BasicComponentData("img1", "image", "root");
        // Registering load makes the component fire load events carrying a success flag.
        data.getEvents().add("load");
        WXComponent image = WXSDKEngine.getComponentHolder("image").createInstance(instance, null, data);
        image.createView();
        image.updateProperties(Collections.<String, Object>singletonMap("src", "http://127.0.0.1:" + server.getPort() + "/dist/shop/logo.png"));
        // A 404 source reports load with success=false, and the server saw the request at that
        // path.
        assertEquals("img1 load {success=false}", nextEvent());
        assertEquals("/dist/shop/logo.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        image.updateProperties(Collections.<String, Object>singletonMap("src", "http://127.0.0.1:" + server.getPort() + "/dist/shop/ok.png"));
        // A good source reports success, and the host view shows a RoundedBitmapDrawable, so the
        // loader wraps the bitmap it receives.
        assertEquals("img1 load {success=true}", nextEvent());
        assertTrue(((ImageView) image.getHostView()).getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void webSocketAndAccessibilityRole() throws Exception {
        // The server side echoes the first message with an echo: prefix and then closes with code
        // 1000.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send("echo:" + text);
                webSocket.close(1000, "bye");
            }
        }));
        // The socket comes from the factory the engine holds, as a JS page would get it.
        IWebSocketAdapter socket = WXSDKManager.getInstance().getIWebSocketAdapterFactory().createWebSocketAdapter();
        socket.connect(server.url("/ws").toString(), null, new IWebSocketAdapter.EventListener() {
            public void onOpen() {
                events.add("open");
            }

            public void onMessage(String data) {
                events.add(data);
            }

            public void onClose(int code, String reason, boolean wasClean) {
                events.add("close " + code);
            }

            public void onError(String msg) {
                events.add("error " + msg);
            }
        });
        // open, the echo, then close 1000 must arrive in that order.
        assertEquals("open", nextEvent());
        socket.send("hi");
        assertEquals("echo:hi", nextEvent());
        assertEquals("close 1000", nextEvent());

        // button maps to a localized label, while slider comes back as it was.
        assertEquals("按钮", WXSDKManager.getInstance().getAccessibilityRoleAdapter().getRole("button"));
        assertEquals("slider", WXSDKManager.getInstance().getAccessibilityRoleAdapter().getRole("slider"));
    }
}
