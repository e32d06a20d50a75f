/*
 * Runs the tsl-net module from the application context against a local MockWebServer and checks
 * what each call sends and what it reports. Every call gets the same ok, fail and done recorders,
 * so a test reads one result per call in turn and ends by checking that no success was left over.
 * The options helper turns a path into a server URL before each call. Request choices follow
 * method and dataType; download, upload, abort, timeout and network type are covered by the other
 * tests.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class TSLNetModuleTest {

    private final MockWebServer server = new MockWebServer();
    private final TslAppModules.Rec ok = new TslAppModules.Rec(), fail = new TslAppModules.Rec(), done = new TslAppModules.Rec();
    private Application app;
    private TSLNetModule net;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        app = RuntimeEnvironment.getApplication();
        net = TslAppModules.module("tsl-net", app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Rewrites the url field, a bare path such as '/q', into the server's full URL, keeping every
     * other option as parsed.
     */
    private JSONObject options(String json) {
        JSONObject o = JSONObject.parseObject(json);
        o.put("url", server.url(o.getString("url")).toString());
        return o;
    }

    @Test
    public void requestGoesToGetPostJsonOrPostFormByMethodAndDataType() throws Exception {
        server.enqueue(new MockResponse().setBody("got").addHeader("X-Id", "7"));
        // With no method the call is a GET and data goes into the query string: {a:1,b:'x y'}
        // becomes ?a=1&b=x%20y, with the space percent-encoded.
        net.request(options("{url:'/q',data:{a:1,b:'x y'},header:{'X-Token':'t'}}"), ok, fail, done);
        Map<String, Object> res = ok.await();
        assertEquals("got", res.get("data"));
        assertEquals(200, res.get("statusCode"));
        assertEquals("7", ((Map) res.get("header")).get("X-Id"));
        assertEquals("request:ok", res.get("errMsg"));
        // On success, ok and done are both called with the same map.
        assertEquals(res, done.await());
        RecordedRequest r = server.takeRequest();
        assertEquals("GET", r.getMethod());
        assertEquals("/q?a=1&b=x%20y", r.getPath());
        assertEquals("t", r.getHeader("X-Token"));

        server.enqueue(new MockResponse().setBody("{}"));
        // A lowercase 'post' still selects POST, and without dataType the data object is sent as a
        // JSON body.
        net.request(options("{url:'/j',method:'post',data:{a:1}}"), ok, fail, done);
        ok.await();
        r = server.takeRequest();
        assertEquals("POST", r.getMethod());
        assertTrue(r.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"a\":1}", r.getBody().readUtf8());

        server.enqueue(new MockResponse().setBody("{}"));
        // dataType 'form' encodes a data object as URL-encoded pairs in UTF-8, so 中 becomes its
        // three bytes %E4%B8%AD; string data, as in the next call, is sent unchanged.
        net.request(options("{url:'/f',method:'POST',dataType:'form',data:{a:1,b:'中'}}"), ok, fail, done);
        ok.await();
        r = server.takeRequest();
        assertTrue(r.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("a=1&b=%E4%B8%AD", r.getBody().readUtf8());
        server.enqueue(new MockResponse().setBody("{}"));
        net.request(options("{url:'/f',method:'POST',dataType:'form',data:'user=erkin&code=8'}"), ok, fail, done);
        ok.await();
        r = server.takeRequest();
        assertTrue(r.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("user=erkin&code=8", r.getBody().readUtf8());

        // an HTTP error status goes to the failure callback with the body and the code
        server.enqueue(new MockResponse().setResponseCode(404).setBody("no such page"));
        net.request(options("{url:'/missing'}"), ok, fail, done);
        Map<String, Object> err = fail.await();
        assertEquals(404, err.get("statusCode"));
        assertEquals("request:fail no such page", err.get("errMsg"));

        // Without a url, only the fail callback is called.
        net.request(new JSONObject(), ok, fail, done);
        assertEquals("request:fail missing parameter url", fail.await().get("errMsg"));
        assertTrue(ok.none());
    }

    @Test
    public void downloadAndUploadFiles() throws Exception {
        server.enqueue(new MockResponse().setBody("file body"));
        File target = new File(app.getCacheDir(), "dl/a.txt");
        // The filePath lies in a dl folder that does not yet exist, and the body is expected to be
        // written there with that path returned as tempFilePath.
        net.downloadFile(options("{url:'/files/a.txt',filePath:'" + target + "'}"), ok, fail, done);
        Map<String, Object> res = ok.await();
        assertEquals(target.getAbsolutePath(), res.get("tempFilePath"));
        assertEquals("downloadFile:ok", res.get("errMsg"));
        assertEquals("file body", new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8"));

        server.enqueue(new MockResponse().setResponseCode(500));
        net.downloadFile(options("{url:'/files/b.txt',filePath:'" + new File(app.getCacheDir(), "b.txt") + "'}"), ok, fail, done);
        assertEquals(500, fail.await().get("statusCode"));
        // On an error status, no file is kept at the target path.
        assertTrue(!new File(app.getCacheDir(), "b.txt").exists());

        File src = new File(app.getCacheDir(), "up.bin");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write("upload me".getBytes("UTF-8"));
        }
        // The two download requests are still queued in the server; taking them here makes the
        // next takeRequest return the upload.
        server.takeRequest();
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("id-42"));
        net.uploadFile(options("{url:'/up',filePath:'" + src + "',name:'photo',formData:{k:'v'}}"), ok, fail, done);
        res = ok.await();
        assertEquals("id-42", res.get("data"));
        assertEquals("uploadFile:ok", res.get("errMsg"));
        String body = server.takeRequest().getBody().readUtf8();
        // The multipart body holds the file under the part named by name, with the file's own name
        // as filename, and each formData entry as its own part.
        assertTrue(body.contains("name=\"photo\"; filename=\"up.bin\""));
        assertTrue(body.contains("upload me"));
        assertTrue(body.contains("name=\"k\"") && body.contains("v"));

        net.uploadFile(options("{url:'/up'}"), ok, fail, done);
        assertEquals("uploadFile:fail missing parameter url or filePath", fail.await().get("errMsg"));
    }

    @Test
    public void networkTypeAbortAndTimeout() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        net.getNetworkType(ok, fail, done);
        // A connected Wi-Fi network maps to NETWORK_WIFI, and no active network maps to
        // NETWORK_NONE.
        assertEquals(TSLNetAdapterIml.NETWORK_WIFI, ok.await().get("networkType"));
        shadowOf(cm).setActiveNetworkInfo(null);
        net.getNetworkType(ok, fail, done);
        assertEquals(TSLNetAdapterIml.NETWORK_NONE, ok.await().get("networkType"));

        // NO_RESPONSE keeps the connection open without replying, so the request stays in flight
        // until aborted.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        JSONObject slow = options("{url:'/slow'}");
        net.request(slow, ok, fail, done);
        // Waiting until the server has received the request makes abort hit a call already under
        // way; the same options object is then passed to abort.
        server.takeRequest(5, TimeUnit.SECONDS);
        net.abort(slow);
        assertEquals("request:fail abort", fail.await().get("errMsg"));

        // timeout comes from the options (seconds) through NetParams
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        long start = System.nanoTime();
        // timeout is in seconds: 1 s against a 3 s header delay must fail with statusCode -1 well
        // before the delay ends, hence the 2900 ms bound.
        net.request(options("{url:'/late',timeout:1}"), ok, fail, done);
        Map<String, Object> err = fail.await();
        assertEquals(-1, err.get("statusCode"));
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) < 2900);
        assertTrue(ok.none());
    }
}
