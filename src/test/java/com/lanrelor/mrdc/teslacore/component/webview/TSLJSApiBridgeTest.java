/*
 * Drives the JavaScript interface that TSLWebView installs in its WebView by calling
 * bridge.call(method, jsonArgs) as a page would. It checks each answer through the last script
 * evaluated in that WebView. Callback names passed in the arguments (success, fail, complete,
 * playEnd, eventCallBack) come back as calls such as "name(json);delete window.name", and the JSON
 * between the parentheses is parsed for the detailed assertions. setUp builds a TSLWebView on a
 * fresh activity for every test and tearDown destroys it. Calls whose answer arrives from another
 * thread go through awaitScript, which pumps the main looper. The location test also installs the
 * UrumqiGeocoder shadow.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.event.TSLPlayerVoiceCompleteEvent;
import com.lanrelor.mrdc.teslacore.module.TSLGlobalEventModule;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.pay.TslPayModule;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeGlobal;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeJsInterface;
import com.lanrelor.teslah5nativebrigelib.TSLJSApi;
import com.taobao.weex.WXSDKInstance;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** T20: the page's tesla_h5nativebrige object, as TSLWebView installs it in its WebView. */
@RunWith(RobolectricTestRunner.class)
public class TSLJSApiBridgeTest {
    private Activity activity;
    private TSLWebView tslWebView;
    private WebView webView;
    private TSLH5NativeBrigeJsInterface bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tslWebView = new TSLWebView(activity);
        // getView runs before mWebView and the interface are read, so both are in place by then.
        tslWebView.getView();
        webView = tslWebView.mWebView;
        // The Robolectric shadow returns the object registered under the
        // TSLH5NativeBrigeGlobal.USER_AGENT name, which is the object a page script would call.
        bridge = (TSLH5NativeBrigeJsInterface) shadowOf(webView).getJavascriptInterface(TSLH5NativeBrigeGlobal.USER_AGENT);
    }

    @After
    public void tearDown() {
        // Destroys the TSLWebView made in setUp after each test.
        tslWebView.destroy();
    }

    private String lastScript() {
        // Only the newest script is kept, so each check must follow the call it belongs to; the
        // value is null before any script has run.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void hasNativeMethodAnswersForEveryApiMethodAndNamespace() {
        // Every public method name that reflection reports on TSLJSApi must be accepted.
        for (Method m : TSLJSApi.class.getMethods()) {
            assertTrue(m.getName(), bridge.hasNativeMethod(m.getName()));
        }
        // Namespaced names such as navigator.push are also accepted, while destroy and an unknown
        // namespace are refused.
        assertTrue(bridge.hasNativeMethod("navigator.push"));
        assertTrue(bridge.hasNativeMethod("navigator.pop"));
        assertFalse(bridge.hasNativeMethod("destroy"));
        assertFalse(bridge.hasNativeMethod("other.getStorage"));
    }

    @Test
    public void callDispatchesAndAnswersThroughThePageCallbacks() {
        bridge.call("setStorage", "{\"key\":\"city\",\"data\":\"Urumqi\",\"success\":\"onSet\"}");
        // The success callback gets an errMsg of "method:ok", and the page's global function is
        // deleted after the call.
        assertEquals("onSet({\"errMsg\":\"setStorage:ok\"});delete window.onSet", lastScript());

        bridge.call("getStorage", "{\"key\":\"city\",\"success\":\"onGet\"}");
        // The JSON is cut out between "onGet(" and the first ");".
        JSONObject got = JSONObject.parseObject(lastScript().substring("onGet(".length(), lastScript().indexOf(");")));
        assertEquals("Urumqi", got.getString("data"));

        // complete follows fail
        bridge.call("getStorage", "{\"fail\":\"onFail\",\"complete\":\"onComplete\"}");
        // Without a key, getStorage fails; the last script is the complete callback carrying the
        // fail message.
        assertTrue(lastScript(), lastScript().startsWith("onComplete({\"errMsg\":\"getStorage:fail"));

        bridge.call("setClipBoard", "{\"text\":\"copied\"}");
        bridge.call("getClipBoard", "{\"success\":\"onClip\"}");
        // Text set through setClipBoard comes back in getClipBoard's success answer.
        assertTrue(lastScript(), lastScript().startsWith("onClip(") && lastScript().contains("copied")
                && lastScript().contains("getClipBoard:ok"));

        bridge.call("getDeviceInfo", "{\"success\":\"onDevice\"}");
        assertTrue(lastScript(), lastScript().startsWith("onDevice(") && lastScript().contains("getDeviceInfo:ok"));

        // the voice-complete event of the player reaches the page's playEnd function
        bridge.call("onVoicePlayEnd", "{\"playEnd\":\"onEnd\"}");
        // The event is posted on the default EventBus, and the bridge's listener forwards its file
        // path to the page.
        EventBus.getDefault().post(new TSLPlayerVoiceCompleteEvent("/cache/v.mp4"));
        assertEquals("onEnd({\"filePath\":\"/cache/v.mp4\"});delete window.onEnd", lastScript());

        bridge.call("navigator.pop", "{}");
        // navigator.pop finishes the hosting activity.
        assertTrue(activity.isFinishing());

        // An unknown method returns "-1" to the page and also calls its fail callback with "not
        // found method".
        assertEquals("-1", bridge.call("noSuchMethod", "{\"fail\":\"onMissing\"}"));
        assertTrue(lastScript(), lastScript().startsWith("onMissing({\"errMsg\":\"noSuchMethod:fail not found method\"})"));
    }

    /** The device's geocoder, which knows one address near 43.8, 87.6. */
    @Implements(Geocoder.class)
    public static class UrumqiGeocoder {
        /**
         * Makes the platform report that a geocoder is available.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Always returns a list with exactly one Address and ignores maxResults.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            // The address is filled only when both coordinates are within 0.1 of 43.8 and 87.6;
            // any other point gets an empty Address.
            if (Math.abs(latitude - 43.8) < 0.1 && Math.abs(longitude - 87.6) < 0.1) {
                address.setLocality("乌鲁木齐市");
                address.setSubLocality("天山区");
                address.setAddressLine(0, "新疆维吾尔自治区乌鲁木齐市天山区人民路1号");
                address.setFeatureName("人民广场");
            }
            return Collections.singletonList(address);
        }
    }

    /** Runs the main looper until the page got a script starting with prefix (work on other threads). */
    private String awaitScript(String prefix) throws InterruptedException {
        // Tries at most 500 times, sleeping 10 ms before each idle, which gives about five
        // seconds. When nothing matches, it returns whatever script came last, so the caller's
        // assertion fails on it.
        for (int i = 0; i < 500 && (lastScript() == null || !lastScript().startsWith(prefix)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lastScript();
    }

    @Test
    @Config(shadows = UrumqiGeocoder.class)
    public void apiMethodsWorkThroughTheAppAdapters() throws Exception {
        // the adapters the app sets: OkHttp net adapter, pay adapters
        TSLModuleAdapterManager.getInstance().setTSLNetAdapter(new TSLNetAdapterIml());
        // Sets up the pay adapters so the wxPay call below reaches them.
        TslPayModule.init();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("report"));
        server.start();
        bridge.call("downloadFile", "{\"url\":\"" + server.url("/files/r.txt") + "\",\"success\":\"onDl\"}");
        // Takes the JSON after the five characters of "onDl(". localId is the downloaded file's
        // path in the cache root, named after the URL's last segment.
        JSONObject dl = JSONObject.parseObject(awaitScript("onDl(").substring(5, lastScript().indexOf(");")));
        assertEquals(200, dl.getIntValue("statusCode"));
        assertEquals(new File(TSLFileUtil.getCacheRootPath(), "r.txt").getAbsolutePath(), dl.getString("localId"));
        server.shutdown();

        bridge.call("fileToBase64", "{\"file\":\"" + dl.getString("localId") + "\",\"success\":\"onB64\"}");
        // The base64 of the file content, encoded with NO_WRAP, is carried in the errMsg field.
        assertTrue(awaitScript("onB64(").contains("\"errMsg\":\"" + Base64.encodeToString("report".getBytes(), Base64.NO_WRAP) + "\""));
        // a private file of the app that the page did not choose, download, record or save is not read
        File config = new File(TSLFileUtil.getPackageConfigFilePath("shop"));
        // Writes a real file under the package config path for "shop", so the refusal below is
        // about where the file is, not that it is missing.
        Files.write(config.toPath(), "{}".getBytes());
        bridge.call("fileToBase64", "{\"file\":\"" + config + "\",\"fail\":\"onNoB64\"}");
        assertEquals("onNoB64({\"errMsg\":\"fileToBase64:fail file is outside the page's folders\"});delete window.onNoB64", awaitScript("onNoB64("));

        bridge.call("getNetworkType", "{\"success\":\"onNet\"}");
        assertTrue(lastScript(), lastScript().startsWith("onNet({\"networkType\":"));

        bridge.call("wxPay", "{\"appid\":\"wx1\",\"fail\":\"onPayFail\"}");
        // A pay request holding only an appid is answered with a fail callback.
        assertTrue(lastScript(), lastScript().startsWith("onPayFail({\"errMsg\":\"wxPay:fail"));

        bridge.call("getLocation", "{\"fail\":\"onNoPermission\"}");
        // Without the location permission, getLocation fails with ErrorCode 12.
        assertTrue(lastScript(), lastScript().startsWith("onNoPermission(") && lastScript().contains("\"ErrorCode\":12"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.8);
        here.setLongitude(87.6);
        here.setTime(System.currentTimeMillis());
        // With the GPS provider enabled and a fix at 43.8, 87.6, the location lands inside the
        // shadow geocoder's matching box.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        bridge.call("getLocation", "{\"success\":\"onLocation\"}");
        JSONObject location = JSONObject.parseObject(awaitScript("onLocation(").substring("onLocation(".length(), lastScript().indexOf(");")));
        assertEquals(43.8, location.getDoubleValue("Latitude"), 1e-6);
        assertEquals(87.6, location.getDoubleValue("Longitude"), 1e-6);
        assertEquals("乌鲁木齐市", location.getString("City"));
        assertEquals("天山区", location.getString("District"));
        assertEquals("新疆维吾尔自治区乌鲁木齐市天山区人民路1号", location.getString("Address"));
        assertEquals("人民广场", location.getString("PoiName"));

        bridge.call("distanceSearch", "{\"origin\":{\"latitude\":43.8,\"longitude\":87.6},"
                + "\"destination\":{\"latitude\":43.9,\"longitude\":87.6},\"success\":\"onDistance\"}");
        // This answer is read straight after the call, without awaitScript.
        JSONObject distance = JSONObject.parseObject(lastScript().substring("onDistance(".length(), lastScript().indexOf(");")));
        // The two points differ by 0.1 degree of latitude at the same longitude. At about 111.2 km
        // per degree that is about 11120 m, with 30 m allowed either way.
        assertEquals(11120, distance.getDoubleValue("distance"), 30);
    }

    @Test
    public void openLocationOpensTheMapOnlyForValidParams() {
        bridge.call("openLocation", "{\"latitude\":\"43.8\",\"longitude\":\"87.6\",\"scale\":14}");
        // Latitude, longitude and scale become a geo URI with a z parameter, and an activity is
        // started for it.
        assertEquals("geo:43.8,87.6?z=14", shadowOf(activity).getNextStartedActivity().getData().toString());

        bridge.call("openLocation", "{\"latitude\":\"43.8\",\"longitude\":\"87.6\",\"scale\":[14],\"fail\":\"onFail\"}");
        // An array scale cannot be read as an int, so the fail callback reports the cast error.
        assertTrue(lastScript(), lastScript().startsWith("onFail({\"errMsg\":\"can not cast to int"));
        // The first intent was already taken from the queue above, so null here means the invalid
        // call started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void globalEventFromWeexReachesThePageListener() {
        bridge.call("addEventListener", "{\"eventName\":\"refresh\",\"eventCallBack\":\"onRefresh\"}");

        WXSDKInstance instance = new WXSDKInstance(activity);
        // The module comes from a second Weex instance on the same activity, so the event crosses
        // from Weex to the separate web page.
        TSLGlobalEventModule module = (TSLGlobalEventModule) instance.getModule("tsl-globalevent");
        JSONObject event = new JSONObject();
        event.put("eventName", "refresh");
        event.put("eventParams", JSONObject.parseObject("{\"page\":2}"));
        module.fireGlobalEvent(event);
        // Delivery to the page runs only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // eventParams reaches the page as a JSON string with escaped quotes. No delete statement
        // follows, so the listener function stays on the page.
        assertEquals("onRefresh({\"eventParams\":\"{\\\"page\\\":2}\"});", lastScript());
    }
}
