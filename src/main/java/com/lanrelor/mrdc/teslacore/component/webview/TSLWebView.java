/*
 * Implements Weex's IWebView over a kerkee KCWebView, adding a thin progress bar, the TSL native
 * bridge, file choosing and geolocation prompts. Setters only store listeners and flags in fields,
 * so they can be called before getView; the WebViewClient and KCWebChromeClient read those fields
 * each time a browser callback arrives. getView builds the view tree, and initWebView applies the
 * settings, registers the bridge objects and installs both clients. Page, error and progress
 * callbacks become OnPageListener, OnErrorListener and UrlLoadingListener calls, and notifyF
 * prompts from the page become NotifyListener calls. mWebView is null until getView and again
 * after destroy; loadDataWithBaseURL and setUserAgent use it without a null check, so they need
 * getView to have run.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kercer.kercore.debug.KCLog;
import com.kercer.kercore.io.KCAssetTool;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCClassParser;
import com.kercer.kerkee.webview.KCWebChromeClient;
import com.kercer.kerkee.webview.KCWebPath;
import com.kercer.kerkee.webview.KCWebView;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeGlobal;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSLWebView implements IWebView{

    private Context mContext;
    /**
     * Public so TSLWeb.calljs can pass it to the kerkee bridge; replaced by each getView call and
     * set to null by destroy.
     */
    public KCWebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * When false, showProgressBar leaves the bar's visibility unchanged, so the bar keeps whatever
     * state it had.
     */
    private boolean mShowLoading = true;
    private OnErrorListener mOnErrorListener;
    private OnPageListener mOnPageListener;
    /**
     * Kept so initWebView can apply a value that was set before the web view existed.
     */
    private boolean zoomControls = false;
    private UrlLoadingListener urlLoadingListener;
    private NotifyListener notifyListener;

    /**
     * Both bridge objects are created in initWebView for the current web view; only tsljsApi is
     * released in destroy.
     */
    private TSLJSApiImpl tsljsApi;
    private TSLH5NativeBrigeManager tslh5NativeBrigeManager;


    public TSLWebView(Context context) {
        mContext = context;
    }


    public void setZoomControls(boolean zoomControls){
        this.zoomControls = zoomControls;
        // before getView, initWebView applies the stored value
        if (getWebView() != null) {
            getWebView().getSettings().setBuiltInZoomControls(zoomControls);
        }
    }

    /**
     * Holds one listener; each call replaces the previous one.
     */
    public void setOnNotify(NotifyListener notifyListener){
        this.notifyListener = notifyListener;
    }

    public void setOnUrlLoading (UrlLoadingListener urlLoadingListener){
        this.urlLoadingListener = urlLoadingListener;
    }

    @Override
    public View getView(){

        // Each call builds a fresh root and KCWebView and reruns initWebView, which replaces
        // mWebView and the bridge objects.
        FrameLayout rootView = new FrameLayout(mContext);
        rootView.setBackgroundColor(Color.WHITE);

        mWebView = new KCWebView(mContext);
        FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        wlp.gravity = Gravity.CENTER;
        mWebView.setLayoutParams(wlp);
        rootView.addView(mWebView);

        // Settings, bridge objects and clients are attached before anything is loaded into the new
        // view.
        initWebView(mWebView);

        //init progress bar
        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        showProgressBar(true);
        FrameLayout.LayoutParams pwlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 8);
        mProgressBar.setLayoutParams(pwlp);
        pwlp.gravity = Gravity.TOP;
        rootView.addView(mProgressBar);

        return rootView;
    }

    /**
     * True when kerkee's config file exists at the path KCWebPath reports for this context.
     */
    private boolean isExitAsset() {
        KCWebPath webPath = new KCWebPath(mContext);
        String cfgPath = webPath.getCfgPath();
        return new File(cfgPath).exists();
    }

    /**
     * Copies the "html" asset directory into kerkee's resource root; an IOException is logged and
     * otherwise ignored.
     */
    private void copyAssetHtmlDir() {
        KCAssetTool kcAssetTool = new KCAssetTool(mContext);
        try {
            KCWebPath kcWebPath = new KCWebPath(mContext);
            kcAssetTool.copyDir("html", kcWebPath.getResRootPath());
        } catch (IOException e) {
            KCLog.e(e);
        }
    }

    @Override
    public void destroy() {
        // Clears history, form data and the cache including disk files, then detaches both clients
        // so no callback reaches the listeners after destruction. Once mWebView is null, the
        // null-checked navigation methods do nothing.
        if (getWebView() != null) {
            getWebView().clearHistory();
            getWebView().clearFormData();
            getWebView().clearCache(true);
            getWebView().setWebViewClient(null);
            getWebView().setWebChromeClient(null);
            getWebView().removeAllViews();
            getWebView().destroy();
            mWebView = null;
        }
        if(tsljsApi != null ){
            tsljsApi.destroy();
        }
    }

    @Override
    public void loadUrl(String url) {
        if (getWebView() != null) {
            getWebView().loadUrl(url);
        }
    }

    @Override
    public void loadDataWithBaseURL(String data) {
        // No base URL, with the text treated as UTF-8 HTML; no null check, so it requires getView
        // to have run.
        getWebView().loadDataWithBaseURL(null,data,"text/html","UTF-8",null);
    }

    @Override
    public void reload() {
        if (getWebView() != null) {
            getWebView().reload();
        }
    }

    @Override
    public void goBack() {
        if (getWebView() != null) {
            getWebView().goBack();
        }
    }

    @Override
    public void goForward() {
        if (getWebView() != null) {
            getWebView().goForward();
        }
    }

    @Override
    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        mOnPageListener = listener;
    }

    private void showProgressBar(boolean show) {
        if (mShowLoading) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the web view keeps its place in the layout while hidden.
     */
    private void showWebView(boolean show) {
        if (mWebView != null) {
            mWebView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Nullable
    private WebView getWebView() {
        return mWebView;
    }

    private void initWebView(WebView webView) {
        WebSettings webSetting = webView.getSettings();

        webSetting.setAllowFileAccess(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);


        // Mixed content is blocked, so an https page cannot load http subresources; the setter
        // only exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // These two setters only exist from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            webSetting.setAllowFileAccessFromFileURLs(false);
        }

        webSetting.setAllowContentAccess(true);

        webSetting.setDatabaseEnabled(true);
        webSetting.setSaveFormData(false);
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setUseWideViewPort(true);

        webSetting.setDomStorageEnabled(true);
        webSetting.setBuiltInZoomControls(zoomControls);
        webSetting.setSupportZoom(true);
        webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        // Adds the bridge token to the default user agent; setUserAgent later appends further text
        // to this combined string.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + TSLH5NativeBrigeGlobal.USER_AGENT);


        //--- tsl bridge init
        tslh5NativeBrigeManager = new TSLH5NativeBrigeManager(mContext, webView);
        tsljsApi = new TSLJSApiImpl(mContext, webView);
        tslh5NativeBrigeManager.addDefaultJavaScriptObject(tsljsApi);
        tslh5NativeBrigeManager.addJavaScriptObject(new TSLJSApiNavigatorImpl(mContext, webView),
                "navigator");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WXLogUtils.v("tag", "onPageOverride " + url);
                // A URL starting with "rubik-x:" is only reported to the listener and not loaded,
                // so the current page stays. Any other URL is loaded into the same view and then
                // reported. Both paths return true because the WebView must not load it on its
                // own.
                if (url.indexOf("rubik-x:") == 0) {
                    if(urlLoadingListener != null){
                        urlLoadingListener.onUrlLoading(url);
                    }
                    return true;
                }
                view.loadUrl(url);
                if(urlLoadingListener != null){
                    urlLoadingListener.onUrlLoading(url);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // super hands the full url to the String overload, which reports it once
                return super.shouldOverrideUrlLoading(view,request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WXLogUtils.v("tag", "onPageStarted " + url);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WXLogUtils.v("tag", "onPageFinished " + url);
                if (mOnPageListener != null) {
                    // canGoBack and canGoForward are read when the page finishes, so they include
                    // the page just loaded.
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                WXLogUtils.e(errorCode + "," + description + "," + failingUrl);
                if (mOnErrorListener != null) {
                    Map<String, Object> error = new HashMap<>();
                    error.put("type", "error");
                    error.put("errorCode", errorCode);
                    error.put("description", description);
                    error.put("failingUrl", failingUrl);
                    mOnErrorListener.onError("errorInfo", error);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The framework's default for this newer form passes main-frame errors on to the
                // four-argument form above, where they are reported.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The error type is "error" here rather than "errorInfo", but TSLWeb does not
                // forward the type. The URL is recorded only from API 21, and only as its path
                // part. The "certificate" key holds the request's text.
                super.onReceivedHttpError(view, request, errorResponse);
                if (mOnErrorListener != null) {
                    Map<String, Object> error = new HashMap<>();
                    error.put("type", "httperror");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        error.put("failingUrl", request.getUrl().getPath());
                    }
                    error.put("errorResponse", errorResponse.toString());
                    error.put("certificate", request.toString());
                    mOnErrorListener.onError("error", error);
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load before it is reported, so no certificate
                // problem is ever passed through.
                handler.cancel();
                if (mOnErrorListener != null) {
                    Map<String, Object> sslErrorInfo = new HashMap<>();
                    sslErrorInfo.put("type", "sslerror");
                    sslErrorInfo.put("failingUrl", error.getUrl());
                    sslErrorInfo.put("primaryError", error.getPrimaryError());
                    sslErrorInfo.put("certificate", error.getCertificate().toString());
                    mOnErrorListener.onError("errorInfo", sslErrorInfo);
                }
            }
        });

        webView.setWebChromeClient(new KCWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress runs from 0 to 100, and the bar hides only at exactly 100: 40 shows the
                // bar at 40, while 100 hides it.
                mProgressBar.setProgress(newProgress);
                showProgressBar(newProgress != 100);

                WXLogUtils.v("tag", "onPageProgressChanged " + newProgress);

                if(urlLoadingListener!= null){
                    urlLoadingListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mOnPageListener != null) {
                    // Sends view.getTitle() rather than the title argument.
                    mOnPageListener.onReceivedTitle(view.getTitle());
                }
            }

            /**
             * Handles bridge calls sent through prompt: notifyF calls of KCApiTSLModule go to the
             * notify listener, other calls on old systems go to the h5 native bridge.
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

                if(!TextUtils.isEmpty(message)){
                    // When the message names a JS class, only KCApiTSLModule.notifyF is answered
                    // here, confirmed without a value even when no notify listener is set; other
                    // classes and methods go to KCWebChromeClient's own handling.
                    KCClassParser parser = new KCClassParser(message);
                    if (parser.getJSClzName() != null)
                    {
                        String jsClzName = parser.getJSClzName();
                        String jsMethodName = parser.getJSMethodName();
                        KCArgList argList = parser.getArgList();
                        if (TextUtils.equals(jsClzName, "KCApiTSLModule") && TextUtils.equals(jsMethodName, "notifyF"))
                        {
                            if (notifyListener != null) {
                                notifyListener.onNotify(argList);
                            }

                            result.confirm();
                            return true;
                        }

                    }else if(Build.VERSION.SDK_INT <= 16){
                            // A message without a class name on API 16 or lower goes to the native
                            // bridge, whose result is sent back to the page as the prompt's return
                            // text.
                            result.confirm(tslh5NativeBrigeManager.tslh5NativeBrigeJSinterface.call(message,defaultValue).toString());
                            return true;
                    }
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // android 5.0+
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Only the first accept type is passed on; returning true means this code has
                // taken on answering filePathCallback.
                fileChoose(filePathCallback, null, fileChooserParams.getAcceptTypes()[0]);
                return true;
            }

            // The one-argument and two-argument chooser signatures below pass a single-Uri
            // callback; with one argument the accept type is empty.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                fileChoose(null, valueCallback, "");
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                fileChoose(null, valueCallback, acceptType);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileChoose(null, valueCallback, acceptType);
            }

            /**
             * 输出控制台信息到logcat
             */
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                WXLogUtils.i("console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // the user decides for each origin
                new AlertDialog.Builder(mContext)
                        .setCancelable(false)
                        .setMessage(origin + " 请求获取您的位置")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The third argument, false, means the answer is not remembered,
                                // so the same origin is asked again next time; the dialog cannot
                                // be dismissed without choosing.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });
    }

    /**
     *  chose file to upload
     * @param filePathCallback CallBack for path, return to html
     * @param callback CallBack for uri, return to html
     * @param acceptType accept type requested by the page
     */
    public void fileChoose(ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> callback, @NonNull String acceptType) {

        // Delegates to the image adapter from TSLModuleAdapterManager; only the callback results
        // below decide what reaches the page.
        TSLModuleAdapterManager.getInstance().getTslImageAdapter().chooseImage(
                mContext,
                1,
                null,
                null,
                Arrays.asList(""),
                1.0f,
                new TSLCallAdapterInterface() {
                    @Override
                    public void success(Map<String, Object> params) {

                        // Only the first of the "tempFilePaths" entries is used. An empty list
                        // answers null, which the page sees as a cancelled choice.
                        if(params.size() > 0 && params.get("tempFilePaths") != null){

                            List<String> list = (List<String>) params.get("tempFilePaths");
                            if(list == null || list.isEmpty() ){
                                if(filePathCallback != null){
                                    filePathCallback.onReceiveValue(null);
                                }
                                if(callback != null){
                                    callback.onReceiveValue(null);
                                }

                                return;
                            }

                            Uri uri = Uri.parse(list.get(0));
                            File file = new File(uri.getEncodedPath());
                            Uri[] uriArray = new Uri[]{
                                    Uri.fromFile(file)
                            };
                            // Whichever callback the chooser entry point supplied gets the result:
                            // the array form for API 21 and up, and the single Uri for the older
                            // signatures.
                            if(filePathCallback != null){
                                filePathCallback.onReceiveValue(uriArray);
                            }

                            if(callback != null){
                                callback.onReceiveValue(uriArray[0]);
                            }

                        }

                    }

                    @Override
                    public void error(String msg) {
                        // Both error overloads answer null to any waiting callback, treating the
                        // failure as a cancelled choice.
                        if(filePathCallback != null){
                            filePathCallback.onReceiveValue(null);
                        }

                        if(callback != null){
                            callback.onReceiveValue(null);
                        }
                    }

                    @Override
                    public void error(Map<String, Object> params) {
                        if(filePathCallback != null){
                            filePathCallback.onReceiveValue(null);
                        }

                        if(callback != null){
                            callback.onReceiveValue(null);
                        }
                    }

                    @Override
                    public void success(String msg) {

                    }
                }
        );


    }



    public void setUserAgent(String userAgent){

        // Appends to the current string, so repeated calls pile up: default text, then the bridge
        // token, then each value passed here.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + userAgent);
    }

    /**
     * Both message methods of IWebView do nothing here; page-to-native messages travel through the
     * prompt bridge and NotifyListener instead.
     */
    @Override
    public void postMessage(Object message) {

    }

    @Override
    public void setOnMessageListener(OnMessageListener listener) {

    }

    interface NotifyListener{
        /**
         * Receives the argument list parsed from a KCApiTSLModule.notifyF prompt.
         */
        void onNotify(KCArgList kcArgs);
    }

    /**
     * Receives every WebChromeClient progress value and every URL seen by
     * shouldOverrideUrlLoading, including "rubik-x:" URLs that are not loaded.
     */
    interface UrlLoadingListener{
        void onProgressChanged(int newProgress);
        void onUrlLoading(String url);
    }

}
