/*
 * Wraps a TSLWebView as a Weex web component, so Weex properties, events and JS method calls reach
 * an embedded browser. The constructor creates the TSLWebView and a listener that turns URL loads
 * and progress into "urlload" and "loadprogress" events. Weex then calls initComponentHostView,
 * which attaches the error and page listeners and asks the wrapper to build its native view. Page,
 * title and error events fire only when the page registered them. Property setters and @JSMethod
 * calls forward to the wrapper, so navigation only works after the host view exists.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.browser.KCJSBridge;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

@Component(lazyload = false)
public class TSLWeb extends WXComponent {

    /**
     * Action names that setAction matches exactly; any other string is ignored.
     */
    public static final String GO_BACK = "goBack";
    public static final String GO_FORWARD = "goForward";
    public static final String RELOAD = "reload";

    /**
     * tslWebView and mWebView are the same object, both assigned in createWebView: tslWebView is
     * used for TSL-only calls such as user agent, zoom, notify and calljs, and mWebView for the
     * IWebView interface.
     */
    protected TSLWebView tslWebView;

    protected IWebView mWebView;

    /**
     * Ignores instanceId and delegates to the four-argument constructor with the arguments
     * reordered.
     */
    @Deprecated
    public TSLWeb(WXSDKInstance instance, BasicComponentData basicComponentData, WXVContainer parent, String instanceId, boolean isLazy) {
        this(instance, parent, isLazy, basicComponentData);
    }


    public TSLWeb(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
        // Runs before Weex asks for the host view, so mWebView is non-null when
        // initComponentHostView uses it; the native KCWebView itself is only built later, in
        // getView.
        createWebView();
    }

    protected void createWebView(){
        tslWebView = new TSLWebView(this.getContext());
        tslWebView.setOnUrlLoading(new TSLWebView.UrlLoadingListener() {
            @Override
            public void onUrlLoading(String url) {
                Map<String,Object> params = new HashMap<>();
                params.put("url",url);
                // Fired even when the page did not register "urlload", unlike the page and error
                // events below, which check registration first.
                TSLWeb.this.fireEvent("urlload",params);
            }



            @Override
            public void onProgressChanged(int newProgress) {
                Map<String,Object> params = new HashMap<>();
                params.put("progress",newProgress);
                TSLWeb.this.fireEvent("loadprogress",params);
            }
        });
        mWebView = tslWebView;

    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);

        // addEvent runs once per registered type, and each run after "event" is in the set
        // installs a new notify listener that replaces the previous one.
        if (getBasicComponentData().getEvents().contains("event"))
            tslWebView.setOnNotify(new TSLWebView.NotifyListener() {
                @Override
                public void onNotify(KCArgList args) {
                    JSONObject data = new JSONObject();
                    // String arguments are kept as text; any other value is turned into a string
                    // and parsed by fastjson, so a value printing as {"a":1} arrives as a nested
                    // object rather than a string.
                    for (int i = 0; i < args.size(); i++) {
                        if (args.get(i).getValue() instanceof String) {
                            data.put(args.get(i).getArgName(), String.valueOf(args.get(i).getValue()));
                        } else {
                            Object object = JSON.parse(String.valueOf(args.get(i).getValue()));
                            data.put(args.get(i).getArgName(),object);
                        }
                    }
                    // "param" is turned back into text after parsing, so a param of {"x":1}
                    // reaches the page as the string {"x":1}, not as an object.
                    if(data.containsKey("param")){
                        data.put("param",String.valueOf(data.get("param")));
                    }
                    TSLWeb.this.fireEvent("event", data);
                }
            });
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {

        mWebView.setOnErrorListener(new IWebView.OnErrorListener() {
            @Override
            public void onError(String errorType, Object errorInfo) {
                if (TSLWeb.this.getBasicComponentData().getEvents().contains("error")) {
                    // The cast holds for the shown sender: TSLWebView passes a HashMap to every
                    // onError call, and the errorType argument is not forwarded.
                    TSLWeb.this.fireEvent("error",  (Map) errorInfo);
                }
            }
        });

        mWebView.setOnPageListener( new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (TSLWeb.this.getBasicComponentData().getEvents().contains("receivedtitle")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", title);
                    TSLWeb.this.fireEvent("receivedtitle",  params);
                }
            }

            @Override
            public void onPageStart(String url) {
                if (TSLWeb.this.getBasicComponentData().getEvents().contains("pagestart")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    TSLWeb.this.fireEvent("pagestart",  params);
                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                if (TSLWeb.this.getBasicComponentData().getEvents().contains("pagefinish")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("canGoBack", canGoBack);
                    params.put("canGoForward", canGoForward);
                    TSLWeb.this.fireEvent("pagefinish",  params);
                }
            }
                });


        // Requires the context to be an Activity; any other Context fails the cast here.
        AndroidBug5497Workaround.assistActivity((Activity)context);


        // getView builds a new FrameLayout holding the KCWebView and progress bar, so the browser
        // only exists from this point on.
        return mWebView.getView();
    }


    @Override
    public void onActivityDestroy() {
        // The wrapper is destroyed before super so its web view is torn down while the component
        // is still intact.
        getWebView().destroy();
        super.onActivityDestroy();
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // These three keys always return true, even when the value cannot be converted and nothing
        // is applied, so super never sees them; other keys fall through to super.
        switch (key) {
            case "show-loading":
                Boolean showLoading = WXUtils.getBoolean(param, null);
                if (showLoading != null) {
                    setShowLoading(showLoading);
                }
                return true;
            case "src":
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setUrl(src);
                }
                return true;
            case "data":
                String data = WXUtils.getString(param, null);
                if (data != null) {
                    loadDataWithBaseURL(data);
                }
                return true;
        }

        return super.setProperty(key, param);
    }


    @WXComponentProp(name = "show-loading")
    public void setShowLoading(boolean showLoading) {
        getWebView().setShowLoading(showLoading);
    }

    @WXComponentProp(name = "src")
    public void setUrl(String url) {
        // Ignored before the host view exists, because the web view it would load into is not
        // built yet.
        if (!TextUtils.isEmpty(url) && getHostView() != null) {

            // Only values starting with http (which includes https), ./, ../ or / go through the
            // instance's URI rewrite as type "web"; anything else, for example "<p>hi</p>" or even
            // "about:blank", is loaded as raw HTML text.
            if(url.startsWith("http") || url.startsWith("./") || url.startsWith("../") || url.startsWith("/")){
                loadUrl(getInstance().rewriteUri(Uri.parse(url), "web").toString());
            }else {
                loadDataWithBaseURL(url);
            }

        }
    }

    @WXComponentProp(name = "userAgent")
    public void setUserAgent(String userAgent) {
        // Appends to the current user agent and needs the view from getView; repeated calls add
        // the token again each time.
        tslWebView.setUserAgent(userAgent);
    }


    @WXComponentProp(name = "zoomControls")
    public void setZoomControl(boolean zoomControls){
        tslWebView.setZoomControls(zoomControls);
    }

    /**
     * Not exposed as a property or JS method here; it maps an action name to the matching
     * navigation call and does nothing for empty or unknown names.
     */
    public void setAction(String  action) {
        if(TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(GO_BACK)) {
            goBack();
        }
        else if(action.equals(GO_FORWARD)){
            goForward();
        }
        else if(action.equals(RELOAD)){
            reload();
        }
    }

    // webview js interaction
    @JSMethod
    private void loadUrl(String url) {
        getWebView().loadUrl(url);
    }

    @JSMethod
    private void loadDataWithBaseURL(String data) {
        getWebView().loadDataWithBaseURL(data);
    }

    @JSMethod
    private void reload() {
        getWebView().reload();
    }

    @JSMethod
    private void goForward() {
        getWebView().goForward();
    }

    @JSMethod
    private void goBack() {
        getWebView().goBack();
    }

    private IWebView getWebView() {
        return mWebView;
    }



    @JSMethod(uiThread = true)
    public void calljs(String funcName, String jsonData) {
        // Hands the wrapper's KCWebView to the kerkee bridge, which calls the named page function
        // with the JSON string; uiThread = true makes Weex invoke this on the UI thread.
        KCJSBridge.callJSFunctionOnMainThread(tslWebView.mWebView, funcName, jsonData);
    }

}
