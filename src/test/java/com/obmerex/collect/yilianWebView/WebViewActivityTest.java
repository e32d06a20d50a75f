/*
 * Opens WebViewActivity through the intent that YLModule's gotoPage produces and unwraps its
 * X5WebView to shadow the underlying WebView. The tests then drive its clients by hand. Prompt
 * calls carrying a method, its argument types and its args reach the App bridge, which the chrome
 * client injects during loading. The JS2NativeService callNative commands, the rubik-x pay URLs,
 * the error view, the permission-gated actions and the share menu are each checked through the UI
 * and the shadows. The public fromYLModule overload is also used by WebClientActivityTest, so it
 * checks which screen the intent opens.
 */
package com.obmerex.collect.yilianWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrelor.drws_base.YiLianModule;
import com.lanrelor.pay.TslPayModuleTest;
import com.obmerex.collect.R;
import com.obmerex.collect.yilianWebView.WebView.WebJSUtils;
import com.obmerex.collect.yilianWebView.pay.weixinpay.WxPayUtil;
import com.obmerex.collect.yilianWebView.view.X5WebView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import java.net.URLEncoder;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** WebViewActivity as YLModule starts it (h5.yilian.example pages). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://h5.yilian.example/consult/index.html";

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The intent the registered "YLModule" (gotoPage) starts for an h5.yilian.example page. */
    static Intent fromYLModule(String name, String url) throws Exception {
        return fromYLModule(name, url, null, WebViewActivity.class);
    }

    /** The intent the registered "YLModule" (gotoPage) starts as a JS page calls it, checked to open screen. */
    public static Intent fromYLModule(String name, String url, String finishUrl, Class<?> screen) throws Exception {
        // Instantiates the module class registered under "YLModule" in the Weex engine.
        YiLianModule module = (YiLianModule) WXSDKEngine.getModuleClass("YLModule").newInstance();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The WXSDKInstance wraps the host activity, so gotoPage starts its screen from that host.
        module.mWXSDKInstance = new WXSDKInstance(host);
        HashMap<String, String> page = new HashMap<>();
        page.put("name", name);
        page.put("url", url);
        // finishurl may be null; the two-argument overload always passes null.
        page.put("finishurl", finishUrl);
        module.gotoPage(page);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Also pops the same start from the plain started-activity queue, so later reads on the
        // host do not see it.
        shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static WebView web(WebViewActivity activity) {
        // The webView id holds an X5WebView wrapper. getView returns the platform WebView that
        // ShadowWebView can shadow.
        return (WebView) ((X5WebView) activity.findViewById(R.id.webView)).getView();
    }

    static ShadowWebView shadow(WebViewActivity activity) {
        return shadowOf(web(activity));
    }

    /**
     * A prompt result with a no-op receiver, so tests can read back what the bridge stored with
     * getStringResult.
     */
    static JsPromptResult prompt() {
        return new JsPromptResult(new android.webkit.JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(android.webkit.JsResult result) {
            }
        });
    }

    @Test
    public void titleProgressAndTheAppBridge() throws Exception {
        WebViewActivity activity = open(fromYLModule("在线问诊", PAGE));
        WebView web = web(activity);
        ShadowWebView shadow = shadow(activity);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        // The header title is set by posted work, so the looper must idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("在线问诊", ((TextView) activity.findViewById(R.id.text_header)).getText().toString());

        WebChromeClient chrome = shadow.getWebChromeClient();
        chrome.onProgressChanged(web, 60);
        ProgressBar bar = activity.findViewById(R.id.myProgressBar);
        assertEquals(60, bar.getProgress());
        // Progress below 100 also injects the App bridge script. The script returns early if
        // window.App already exists and registers changeNavBar among its methods.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:(function(w){if(w.App)return;"));
        assertTrue(shadow.getLastLoadedUrl().contains("o.changeNavBar=m('changeNavBar');"));
        chrome.onProgressChanged(web, 100);
        // At 100 the progress bar is hidden.
        assertEquals(View.GONE, bar.getVisibility());

        // the page calls App.changeNavBar({title, rightTitle}, function) through prompt
        JsPromptResult result = prompt();
        // Types "O" and "F" mark an object argument and a function argument. The function's value
        // 0 is the callback id that App.callback(0,true) later answers when the right text is
        // tapped.
        assertTrue(chrome.onJsPrompt(web, PAGE, "{\"method\":\"changeNavBar\",\"types\":[\"O\",\"F\"],"
                + "\"args\":[{\"title\":\"会诊评价\",\"rightTitle\":\"提交\"},0]}", "", result));
        assertEquals("{\"code\":200,\"result\":null}", result.getStringResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("会诊评价", ((TextView) activity.findViewById(R.id.text_header)).getText().toString());
        TextView right = activity.findViewById(R.id.right_text);
        assertEquals("提交", right.getText().toString());
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:App.callback(0,true);", shadow.getLastLoadedUrl());

        JsPromptResult unknown = prompt();
        chrome.onJsPrompt(web, PAGE, "{\"method\":\"noSuch\",\"types\":[],\"args\":[]}", "", unknown);
        // An unknown method still gets an answer, with code 500 instead of 200.
        assertTrue(unknown.getStringResult().startsWith("{\"code\":500,"));
    }

    @Test
    public void backCloseAndTheLoadErrorView() throws Exception {
        WebViewActivity activity = open(fromYLModule("在线问诊", PAGE));
        WebView web = web(activity);
        ShadowWebView shadow = shadow(activity);
        WebViewClient client = shadow.getWebViewClient();
        // An error followed by onPageFinished adds the error view as the second child of the root
        // LinearLayout. Its reload text loads PAGE again.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        client.onPageFinished(web, PAGE);
        LinearLayout root = (LinearLayout) activity.getRootView(activity);
        View error = root.getChildAt(1);
        TextView reload = error.findViewById(R.id.cs_network_error_reload);
        reload.performClick();
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        // an online test asks the page first; evaluateJavascript hands over a JSON value
        client.shouldOverrideUrlLoading(web, "https://h5.yilian.example/onlineTest/1");
        activity.findViewById(R.id.text_back).performClick();
        assertEquals("javascript:testBlock(1)", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"YES\"");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionCheckOnActionRunsItsCallbackOnceGranted() throws Exception {
        WebViewActivity activity = open(fromYLModule("在线问诊", PAGE));
        boolean[] ran = new boolean[1];
        // With the permission granted, the action runs at once and checkPermission returns true.
        assertTrue(activity.checkPermission(CSBaseActivity.CHECK_PERMISSION_ONACTION, () -> ran[0] = true));
        assertTrue(ran[0]);

        // granted later in the system dialog
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ran[0] = false;
        // When denied, checkPermission returns false, holds the callback and requests the
        // permission. The callback runs only after a GRANTED result arrives with the recorded
        // request code.
        assertFalse(activity.checkPermission(CSBaseActivity.CHECK_PERMISSION_ONACTION, () -> ran[0] = true));
        assertFalse(ran[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(ran[0]);
    }

    @Test
    public void rubikXWeChatPayIsHandedToTheWeChatSdk() throws Exception {
        WebViewActivity activity = open(fromYLModule("支付", PAGE));
        // The rubik-x URL carries URL-encoded JSON with method, callback and params. The callback
        // name is kept in WebJSUtils.WXCallback and params.appid in WxPayUtil.WX_APP_ID.
        String call = "{\"method\":\"PluginWXPayArrayArgu\",\"callback\":\"payDone\",\"params\":{\"appid\":\"wx123\","
                + "\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}}";
        assertTrue(shadow(activity).getWebViewClient().shouldOverrideUrlLoading(web(activity),
                "rubik-x:" + URLEncoder.encode(call, "UTF-8")));
        assertEquals("payDone", WebJSUtils.WXCallback);
        assertEquals("wx123", WxPayUtil.WX_APP_ID);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Answering the pay request with code -2 replaces the missing-app toast with another
        // toast.
        TslPayModuleTest.weChatAnswers(-2);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        shadow(activity).getWebViewClient().shouldOverrideUrlLoading(web(activity), "weixin://dl/business");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("weixin://dl/business"), view.getData());
        shadow(activity).getWebViewClient().shouldOverrideUrlLoading(web(activity), "https://h5.yilian.example/next");
        assertEquals("https://h5.yilian.example/next", shadow(activity).getLastLoadedUrl());
    }

    @Test
    public void callNativeCommands() throws Exception {
        WebViewActivity activity = open(fromYLModule("在线问诊", PAGE));
        Object service = shadow(activity).getJavascriptInterface("JS2NativeService");
        java.lang.reflect.Method callNative = service.getClass().getMethod("callNative", String.class);
        // The stored value contains double quotes. getData answers through evaluateJavascript with
        // a double-quoted argument whose inner quotes are backslash-escaped.
        callNative.invoke(service, "setData:{\"key\":\"doctor\",\"value\":\"王 \\\"医生\\\"\"}");
        callNative.invoke(service, "getData:{\"key\":\"doctor\"}");
        assertEquals("obtainData(\"王 \\\"医生\\\"\")", shadow(activity).getLastEvaluatedJavascript());
        callNative.invoke(service, "title:问诊详情");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("问诊详情", ((TextView) activity.findViewById(R.id.text_header)).getText().toString());
    }

    @Test
    public void moreMenuOpensWithTheShareItem() throws Exception {
        // A WEBVIEW_SHARE_OBJECT extra makes the more button visible. Its popup list then holds 2
        // entries.
        WebViewActivity activity = open(fromYLModule("在线问诊", PAGE)
                .putExtra("WEBVIEW_SHARE_OBJECT", "{\"url\":\"https://h5.yilian.example/share\"}"));
        View more = activity.findViewById(R.id.img_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.widget.ListView list = popup.getContentView().findViewById(R.id.rightRL_more_lv);
        assertEquals(2, list.getAdapter().getCount());
    }
}
