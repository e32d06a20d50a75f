/*
 * Drives the tsl-utility module built by a new WXSDKInstance under Robolectric. It checks that
 * getDeviceInfo reports the android platform and the screen width from the application's display
 * metrics, and that text set through setClipBoard reads back through getClipBoard. One ok and one
 * fail recorder serve every call, and each await takes the oldest answer still queued. Each call
 * must therefore answer exactly once, or a later await would read an earlier call's answer.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TSLUtilityModuleTest {

    @Test
    public void deviceInfoAndClipboardRoundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TSLUtilityModule m = TslAppModules.module("tsl-utility", app);

        TslAppModules.Rec ok = new TslAppModules.Rec(), fail = new TslAppModules.Rec();
        m.getDeviceInfo(ok, fail, null);
        // await waits up to ten seconds for an answer and throws AssertionError("no callback") if
        // none arrives.
        Map<String, Object> info = ok.await();
        assertEquals("getDeviceInfo:ok", info.get("errMsg"));
        assertEquals("android", info.get("platform"));
        // screenWidth is compared as a string, so a width of 480 pixels must come back as "480",
        // not as a number.
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), info.get("screenWidth"));

        m.setClipBoard(JSONObject.parseObject("{\"text\":\"复制的文字\"}"), ok, fail, null);
        assertEquals("setClipBoard:ok", ok.await().get("errMsg"));
        m.getClipBoard(ok, fail, null);
        Map<String, Object> clip = ok.await();
        assertEquals("复制的文字", clip.get("text"));
        assertEquals("getClipBoard:ok", clip.get("errMsg"));

        // empty text is refused and the clipboard keeps its content
        m.setClipBoard(new JSONObject(), ok, fail, null);
        assertEquals("setClipBoard:fail text is null", fail.await().get("errMsg"));
        m.getClipBoard(ok, fail, null);
        assertEquals("复制的文字", ok.await().get("text"));
        // The failure above was taken off the queue by its await, so an empty queue here means no
        // other call failed.
        assertTrue(fail.none());
    }
}
