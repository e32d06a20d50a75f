/*
 * Checks how the "YLModule" module picks a screen for a page map. pushToYiLianService with a
 * yilian url starts WebViewActivity, passing name and url as the WEBVIEW_TITLE and WEBVIEW_URL
 * extras. gotoPage with any other url starts WebClientActivity, passing url and finishurl as url
 * and finish_url.
 */
package com.lanrelor.drws_base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obmerex.collect.activitys.WebClientActivity;
import com.obmerex.collect.yilianWebView.WebViewActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "YLModule" (YiLianModule, registered by BaseApplication.registerTeslaModule) routes a page by its url. */
@RunWith(RobolectricTestRunner.class)
public class YiLianModuleTest {

    @Test
    public void yilianUrlsOpenTheYilianWebViewOthersTheWebClient() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Made through the engine's registry, so the test uses whatever class is registered under
        // "YLModule". The cast fails if a different class is registered.
        YiLianModule module = (YiLianModule) WXSDKEngine.getModuleClass("YLModule").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        // initX5 is a static flag. It is set to true before the calls, so the routes checked below
        // are the ones taken with it set.
        BaseApplication.initX5 = true;

        HashMap<String, String> page = new HashMap<>();
        page.put("name", "挂号");
        page.put("url", "https://h5.yilian.example/register");
        module.pushToYiLianService(page);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("挂号", started.getStringExtra("WEBVIEW_TITLE"));
        assertEquals("https://h5.yilian.example/register", started.getStringExtra("WEBVIEW_URL"));

        // The same map is reused: name is still present, url changes and finishurl is added.
        page.put("url", "https://pay.example/order");
        page.put("finishurl", "https://pay.example/done");
        module.gotoPage(page);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebClientActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://pay.example/order", started.getStringExtra("url"));
        assertEquals("https://pay.example/done", started.getStringExtra("finish_url"));
    }
}
