package com.lanrelor.mrdc.teslacore.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.TeslaManager;
import com.lanrelor.mrdc.teslacore.module.TSLGlobalEventModule;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeGlobal;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeJsInterface;
import com.lanrelor.teslah5nativebrigelib.TSLJSApi;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** T20: the page's tesla_h5nativebrige object, as TSLWebView installs it in its WebView. */
@RunWith(RobolectricTestRunner.class)
public class TSLJSApiBridgeTest {
    private Activity activity;
    private TSLWebView tslWebView;
    private WebView webView;
    private TSLH5NativeBrigeJsInterface bridge;

    @Before
    public void setUp() {
        TeslaManager.init(RuntimeEnvironment.getApplication(), false, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tslWebView = new TSLWebView(activity);
        tslWebView.getView();
        webView = tslWebView.mWebView;
        bridge = (TSLH5NativeBrigeJsInterface) shadowOf(webView).getJavascriptInterface(TSLH5NativeBrigeGlobal.USER_AGENT);
    }

    @After
    public void tearDown() {
        tslWebView.destroy();
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void hasNativeMethodAnswersForEveryApiMethodAndNamespace() {
        for (Method m : TSLJSApi.class.getMethods()) {
            assertTrue(m.getName(), bridge.hasNativeMethod(m.getName()));
        }
        assertTrue(bridge.hasNativeMethod("navigator.push"));
        assertTrue(bridge.hasNativeMethod("navigator.pop"));
        assertFalse(bridge.hasNativeMethod("destory"));
        assertFalse(bridge.hasNativeMethod("other.getStorage"));
    }

    @Test
    public void callDispatchesAndAnswersThroughThePageCallbacks() {
        bridge.call("setStorage", "{\"key\":\"city\",\"data\":\"Urumqi\",\"success\":\"onSet\"}");
        assertEquals("onSet({\"errMsg\":\"setStorage:ok\"});delete window.onSet", lastScript());

        bridge.call("getStorage", "{\"key\":\"city\",\"success\":\"onGet\"}");
        JSONObject got = JSONObject.parseObject(lastScript().substring("onGet(".length(), lastScript().indexOf(");")));
        assertEquals("Urumqi", got.getString("data"));

        // complete follows fail
        bridge.call("getStorage", "{\"fail\":\"onFail\",\"complete\":\"onComplete\"}");
        assertTrue(lastScript(), lastScript().startsWith("onComplete({\"errMsg\":\"getStorage:fail"));

        bridge.call("setClipBoard", "{\"text\":\"copied\"}");
        bridge.call("getClipBoard", "{\"success\":\"onClip\"}");
        assertTrue(lastScript(), lastScript().startsWith("onClip(") && lastScript().contains("copied")
                && lastScript().contains("getClipBoard:ok"));

        bridge.call("getDeviceInfo", "{\"success\":\"onDevice\"}");
        assertTrue(lastScript(), lastScript().startsWith("onDevice(") && lastScript().contains("getDeviceInfo:ok"));

        assertEquals("-1", bridge.call("noSuchMethod", "{\"fail\":\"onMissing\"}"));
        assertTrue(lastScript(), lastScript().startsWith("onMissing({\"errMsg\":\"noSuchMethod:fail not found method\"})"));
    }

    @Test
    public void globalEventFromWeexReachesThePageListener() {
        bridge.call("addEventListener", "{\"eventName\":\"refresh\",\"eventCallBack\":\"onRefresh\"}");

        WXSDKInstance instance = new WXSDKInstance(activity);
        TSLGlobalEventModule module = (TSLGlobalEventModule) instance.getModule("tsl-globalevent");
        JSONObject event = new JSONObject();
        event.put("eventName", "refresh");
        event.put("eventParams", JSONObject.parseObject("{\"page\":2}"));
        module.fireGlobalEvent(event);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("onRefresh({\"eventParams\":\"{\\\"page\\\":2}\"});", lastScript());
    }
}
