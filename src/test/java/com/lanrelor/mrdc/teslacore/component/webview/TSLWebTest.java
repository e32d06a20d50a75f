/*
 * One scenario test for the tsl-web component. The Weex instance that hosts it is rendered from an
 * empty bundle file, and the component is created from its tag through the engine's holder. The
 * listener keeps two parallel lists, "ref type" strings and their params maps, so the same index
 * in both describes one event. The test calls the WebView's client and chrome client directly
 * through Robolectric shadows to act as the page and the user. It covers WebView settings, src
 * handling, the pagefinish, urlload and event events, the prompt bridge, the geolocation dialog,
 * the file chooser and calljs. It ends with the tsl-webview module acting on the component by ref.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrelor.mrdc.teslacore.component.webview.sonic.SonicRuntimeImpl;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLImageAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLResultProxyActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.sonic.sdk.SonicEngine;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** T17: the tsl-web component that TeslaManager registers, on a page, driven by the tsl-webview module. */
@RunWith(RobolectricTestRunner.class)
public class TSLWebTest {

    @Test
    public void tslWebLoadsItsSrcReportsPageEventsAndObeysTslWebview() throws Exception {
        // Confirms that the Sonic engine's runtime is the app's own implementation.
        assertTrue(SonicEngine.getInstance().getRuntime() instanceof SonicRuntimeImpl);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty shop/index.js is enough to render by file URL; its folder becomes the base for
        // relative srcs.
        File bundle = new File(activity.getFilesDir(), "shop/index.js");
        bundle.getParentFile().mkdirs();
        bundle.createNewFile();
        WXSDKInstance instance = new WXSDKInstance(activity);
        final List<String> events = new ArrayList<>();
        final List<Map<String, Object>> params = new ArrayList<>();
        instance.setOnComponentEventListener(new WXSDKInstance.OnComponentEventListener() {
            public void onEvent(String ref, String type, Map<String, Object> p) {
                events.add(ref + " " + type);
                params.add(p);
            }
        });
        // Renders under the name "shop" from the bundle's file URI, which gives the component a
        // bundle location to resolve against.
        instance.renderByUrl("shop", Uri.fromFile(bundle).toString(), null, null, WXRenderStrategy.APPEND_ASYNC);

        BasicComponentData data = new BasicComponentData("web1", "tsl-web", "_root");
        data.getEvents().add("pagefinish");
        data.getEvents().add("urlload");
        TSLWeb web = (TSLWeb) WXSDKEngine.getComponentHolder("tsl-web").createInstance(instance, null, data);
        // "event" is bound after creation, alongside pagefinish and urlload from the component
        // data.
        web.addEvent("event");
        // Set before createView; the check on built-in zoom controls shows the value is applied
        // when the WebView is made.
        web.updateProperties(Collections.<String, Object>singletonMap("zoomControls", true));
        web.createView();
        WebView webView = web.tslWebView.mWebView;
        assertTrue(webView.getSettings().getBuiltInZoomControls());
        // local pages load and run their scripts; file pages reach no other file or origin, secure pages load no http
        assertTrue(webView.getSettings().getAllowFileAccess() && webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs() || webView.getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // a relative src is rewritten against the bundle, anything else is page content
        web.updateProperties(Collections.<String, Object>singletonMap("src", "./detail.html"));
        // "./detail.html" becomes the file URI of detail.html in the bundle's folder.
        String page = Uri.fromFile(new File(bundle.getParentFile(), "detail.html")).toString();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        web.updateProperties(Collections.<String, Object>singletonMap("src", "<p>hi</p>"));
        // A src that is not a URL or path is loaded as HTML data through loadDataWithBaseURL.
        assertEquals("<p>hi</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // The pagefinish event carries the finished url and whether the view can go back, which is
        // false on a fresh view.
        assertEquals("web1 pagefinish", events.get(events.size() - 1));
        assertEquals(page, params.get(params.size() - 1).get("url"));
        assertEquals(false, params.get(params.size() - 1).get("canGoBack"));
        // The string overload reports the custom-scheme url as urlload.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "rubik-x:share");
        assertEquals("web1 urlload", events.get(events.size() - 1));
        assertEquals("rubik-x:share", params.get(params.size() - 1).get("url"));
        // a navigation is reported once, with its whole url, and loaded
        int before = events.size();
        final Uri next = Uri.parse("https://example.com/next?id=3");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return next; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // Exactly one event is added for the request overload, with the query string kept in its
        // url, and the url is loaded into the WebView.
        assertEquals(before + 1, events.size());
        assertEquals(next.toString(), params.get(params.size() - 1).get("url"));
        assertEquals(next.toString(), shadowOf(webView).getLastLoadedUrl());

        // kerkee's KCApiTSLModule.notifyF from the page arrives as the "event" event
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
            }
        });
        // true means the prompt was handled as a bridge call and no prompt dialog is shown. An
        // object param reaches Weex as its JSON text.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, page,
                "{\"clz\":\"KCApiTSLModule\",\"method\":\"notifyF\",\"args\":{\"param\":{\"id\":7}}}", "", result));
        assertEquals("web1 event", events.get(events.size() - 1));
        assertEquals("{\"id\":7}", params.get(params.size() - 1).get("param"));
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, page,
                "{\"clz\":\"KCApiTSLModule\",\"method\":\"notifyF\",\"args\":{\"param\":7,\"ok\":true,\"ids\":[1,2]}}", "", result));
        // A number param becomes the string "7". The other args keep their JSON types: ok stays a
        // boolean and ids an array.
        assertEquals("7", params.get(params.size() - 1).get("param"));
        assertEquals(true, params.get(params.size() - 1).get("ok"));
        assertEquals("[1,2]", params.get(params.size() - 1).get("ids").toString());

        // the page gets the location only when the user allows it
        final List<Object> granted = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(page, new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                granted.add(origin + " " + allow + " " + retain);
            }
        });
        // Nothing is granted until the user answers the dialog.
        assertTrue(granted.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Allow grants the prompting page's origin once, with retain false.
        assertEquals(Collections.singletonList(page + " true false"), granted);

        // <input type=file>: the page gets the picture chosen through the app's image adapter
        TSLModuleAdapterManager.getInstance().setTslImageAdapter(new TSLImageAdapterIml());
        // The one-element array lets the anonymous callback store its result.
        final Uri[][] chosen = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The intent the activity started is used to launch the proxy activity, which then starts
        // the picker for a result.
        Activity proxy = Robolectric.buildActivity(TSLResultProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent picker = shadowOf(proxy).getNextStartedActivityForResult().intent;
        shadowOf(proxy).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg"))));
        // The chosen path reaches the page as a file URI.
        assertEquals("file:///sdcard/DCIM/a.jpg", chosen[0][0].toString());

        // Weex calls a page function through calljs
        web.calljs("onNative", "{\"a\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        // The function is called with the JSON as its argument, and no delete statement follows.
        assertEquals("onNative({\"a\":1})", shadowOf(webView).getLastEvaluatedJavascript());

        TSLWebViewModule module = (TSLWebViewModule) instance.getModule("tsl-webview");
        module.reload("web1");
        module.reload("other");
        // Only the ref web1 matches, so reloading "other" adds no invocation and the count stays
        // at one.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // goBack is called once the shadow reports that the view can go back.
        shadowOf(webView).setCanGoBack(true);
        module.goBack("web1");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
