/*
 * Exercises the "tsl-wxshare" module's app registration and message sending through the WeChat
 * SDK. module() first calls WeexPage.createProviders so that the module is registered, then builds
 * it from the registered class with an activity-backed instance. Without WeChat, regToWx fails.
 * After a package named com.tencent.mm is installed, an empty options object fails the appid
 * check, and valid options pass on the SDK's registerApp result as the string "false".
 */
package com.lanrelor.tesla.sharemodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.mrdc.teslacore.WeexPage;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "tsl-wxshare", registered by TSLWXShareProvider when the app starts, over the real WeChat SDK (no WeChat app here). */
@RunWith(RobolectricTestRunner.class)
public class WXShareModuleTest {

    private WXShareModule module() throws Exception {
        WeexPage.createProviders();
        WXShareModule module = (WXShareModule) WXSDKEngine.getModuleClass("tsl-wxshare").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        return module;
    }

    @Test
    public void registerAndShareWithoutAndWithWeChat() throws Exception {
        WXShareModule module = module();
        JSONObject options = new JSONObject();
        options.put("appid", "wx0123456789abcdef");
        Rec ok = new Rec(), err = new Rec();
        module.regToWx(options, ok, err);
        // Rec.last() returns the most recent answer map, and its "errMsg" carries the message.
        assertEquals("weixin is not avilible", err.last().get("errMsg"));
        assertEquals(0, ok.got.size());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(module.mWXSDKInstance.getContext().getPackageManager()).installPackage(weChat);
        // A fresh Rec makes last() reflect only the calls made after WeChat is installed.
        err = new Rec();
        module.regToWx(new JSONObject(), ok, err);
        assertEquals("appid should not be null", err.last().get("errMsg"));
        module.regToWx(options, ok, err);
        // registerApp's answer: that package is not WeChat's (signature)
        assertEquals("false", ok.last().get("errMsg"));

        JSONObject text = new JSONObject();
        // A "text" type message with its text is sent; the answer comes back on the success Rec.
        text.put("type", "text");
        text.put("text", "hello");
        Rec sent = new Rec();
        module.sendMessageToWX(text, sent, new Rec());
        // the SDK answers whether WeChat took the request: it can't here
        assertEquals("false", sent.last().get("errMsg"));
    }
}
