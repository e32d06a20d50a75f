/*
 * Hosts a Tencent X5 web page inside an activity and bridges it to native features such as QR
 * scanning, image picking and upload, key-value storage and payment. Intent extras set the URL,
 * the title-bar style, the share button and which JS bridge initWebViewSetting installs, and the
 * JS2NativeService bridge is added in every case. Pages send "name:payload" action strings to
 * callNative, and the results come back through onActivityResult, the upload callbacks, the
 * payment handlers or EventBus. Each result is pushed into the page by loading a "javascript:" URL
 * that calls a page function. Back navigation walks the web history through customerFinish before
 * it closes the activity, and onDestroy destroys the WebView and clears every cookie.
 */
package com.obmerex.collect.yilianWebView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.obmerex.collect.R;
import com.obmerex.collect.upload.CSUploadContract;
import com.obmerex.collect.upload.CSUploadHelper;
import com.obmerex.collect.upload.UploadAccessory1;
import com.obmerex.collect.utils.NetUtils;
import com.obmerex.collect.utils.SharedCacheUtil;
import com.obmerex.collect.utils.Toaster;
import com.obmerex.collect.yilianWebView.WebView.WebJSUtils;
import com.obmerex.collect.yilianWebView.WebView.WebViewUtils;
import com.obmerex.collect.yilianWebView.event.AppraiseSubmitSuccessEvent;
import com.obmerex.collect.yilianWebView.event.RefreshMessageEvent;
import com.obmerex.collect.yilianWebView.event.WXPaySuccessEvent;
import com.obmerex.collect.yilianWebView.interfaces.ProgressCancelListener;
import com.obmerex.collect.yilianWebView.model.PhotoModel;
import com.obmerex.collect.yilianWebView.pay.PrepayInfo;
import com.obmerex.collect.yilianWebView.pay.WX_App;
import com.obmerex.collect.yilianWebView.pay.weixinpay.WxPayUtil;
import com.obmerex.collect.yilianWebView.utils.CollectionsUtil;
import com.obmerex.collect.yilianWebView.utils.HostJsScopeV2;
import com.obmerex.collect.yilianWebView.utils.JsCallJava;
import com.obmerex.collect.yilianWebView.utils.JsCallback;
import com.obmerex.collect.yilianWebView.utils.LogUtil;
import com.obmerex.collect.yilianWebView.utils.NormalAlertDialog;
import com.obmerex.collect.yilianWebView.utils.ProgressDialogHandler;
import com.obmerex.collect.yilianWebView.utils.TaskExecutor;
import com.obmerex.collect.yilianWebView.utils.ToastUtils;
import com.obmerex.collect.yilianWebView.utils.UriUtils;
import com.obmerex.collect.yilianWebView.utils.X5JsKit;
import com.obmerex.collect.yilianWebView.view.X5WebView;
import com.obmerex.collect.yilianWebView.window.RightMoreWindow;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lanrelor.pay.yilian.alipay.AliPayUtils;
import com.lanrelor.pay.yilian.alipay.PayResult;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CSUploadContract.View so that the CSUploadHelper created in onActivityResult reports
 * results back through the onUploadResult and onUploadFailed methods below, and
 * ProgressCancelListener for the ProgressDialogHandler built with this activity.
 */
public class WebViewActivity extends MCBaseActivity implements CSUploadContract.View, ProgressCancelListener {
    public static final int CHOOSEPIC_CODE = 112;
    /**
     * Request code handed to MultiImageSelector by callNative and chooseImageArr; onActivityResult
     * matches it to start the upload of the picked files.
     */
    public static final int REQUEST_IMAGE = 118;
    /**
     * Intent extra keys read by initIntent: the page URL, the header text, the bridge type (1 or
     * 2), the title-bar style (0 shows the bar) and a share JSON string.
     */
    public static final String WEBVIEW_URL = "WEBVIEW_URL";
    public static final String WEBVIEW_TITLE = "WEBVIEW_TITLE";
    public static final String WEBVIEW_JS_TYPE = "WEBVIEW_JS_TYPE";
    public static final String WEBVIEW_TITLE_TYPE = "WEBVIEW_TITLE_TYPE";
    public static final String WEBVIEW_SHARE_OBJECT = "WEBVIEW_SHARE_OBJECT";


    WebJSUtils webJSUtils;
    WebViewUtils webViewUtils;
    private String url;
    private String title;
    /**
     * The default of 1 is also the fallback passed to getIntExtra, so an intent without
     * WEBVIEW_JS_TYPE gets the prompt-based HostJsScopeV2 bridge.
     */
    private int js_type = 1;
    private int title_type = 0;
    private String shareStr;
    private JSONObject shareObject;
    /**
     * Recomputed from every URL that is overridden or finished: true when the URL contains
     * "onlineTest". While it is true, the back and close actions first ask the page through
     * testBlock and leave only on a "YES" answer.
     */
    private boolean isOnLineTest = false;
    private RelativeLayout title_bar;
    private TextView text_header;
    private TextView text_close;
    private TextView text_back;
    private TextView right_text;
    private ImageView img_more;
    private ImageButton img_back;
    private Dialog exitDialog;
    /**
     * Set once in initIntent when the URL contains "/led/messageCenter"; every closing path then
     * posts RefreshMessageEvent(true) before finishing.
     */
    private boolean isMessage = false;
    private NormalAlertDialog dialog;
    /**
     * Receives the picked image Uris in chooseFinish, or an empty array in choosePicWindowDismiss;
     * both methods do nothing while it is null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    private boolean isFirst = true;
    /**
     * Read from the "BOOLEAN" extra; when true, shouldOverrideUrlLoading skips
     * webViewUtils.interceptMethod.
     */
    private boolean isload = false;
    public X5WebView webView;
    private Handler mHandler = new Handler();
    private FrameLayout mLayout;
    /**
     * The fullscreen video view handed over by onShowCustomView. A non-null value means a video is
     * showing, and onHideCustomView clears it again.
     */
    private View mCustomView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    private ProgressDialogHandler mProgressDialogHandler;
    /**
     * Holds the JSON payload of the last chooseImageArr action, so that the upload started in
     * onActivityResult can send it with the picked files.
     */
    JSONObject signObject = null;
    private RightMoreWindow rightMoreWindow;
    /**
     * Set just before uploadFiles. The batch onUploadResult forwards URLs to the page only while
     * it is true and then clears it, so each pick is reported once.
     */
    private boolean isUseJs;
    private ProgressBar myProgressBar;
    private String pageId = "";
    private String pageName = "";
    /**
     * Highest progress seen since the last navigation. It is reset to 0 in
     * shouldOverrideUrlLoading and customerFinish so the progress bar can show again for the next
     * load.
     */
    int historyMaxProgress = 0;

    @Override
    protected boolean initIntent() {
        url = getIntent().getStringExtra(WEBVIEW_URL);
        if (url != null && url.contains("/led/messageCenter")) {
            isMessage = true;
        }
        title = getIntent().getStringExtra(WEBVIEW_TITLE);
        js_type = getIntent().getIntExtra(WEBVIEW_JS_TYPE, js_type);
        title_type = getIntent().getIntExtra(WEBVIEW_TITLE_TYPE, 0);
        shareStr = getIntent().getStringExtra(WEBVIEW_SHARE_OBJECT);
        isload = getIntent().getBooleanExtra("BOOLEAN", false);
        if (TextUtils.isEmpty(url)) {
            Toaster.show(this, "地址不能为空");
            return false;
        } else {
            return super.initIntent();
        }
    }

    @Override
    protected void initViewCS() {
        super.initViewCS();
        mProgressDialogHandler = new ProgressDialogHandler(this, this, false);
        webView = findViewById(R.id.webView);
        title_bar = findViewById(R.id.title_bar);
        text_header = findViewById(R.id.text_header);
        text_back = findViewById(R.id.text_back);
        text_close = findViewById(R.id.text_close);
        right_text = findViewById(R.id.right_text);
        img_more = findViewById(R.id.img_more);
        img_back = findViewById(R.id.img_back);
        mLayout = findViewById(R.id.fl_video);
        myProgressBar = findViewById(R.id.myProgressBar);
        // Style 0 shows the full title bar and hides the floating back button. Any other value
        // hides the bar, and img_back then finishes directly without checking history.
        if (title_type == 0) {
            title_bar.setVisibility(View.VISIBLE);
            img_back.setVisibility(View.GONE);
        } else {
            title_bar.setVisibility(View.GONE);
            img_back.setVisibility(View.VISIBLE);
        }
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // evaluateJavascript hands back the JSON encoding of the page's return value, so a
                // JS string YES arrives with its quotes and is compared with "\"YES\"". Any other
                // answer, or null, keeps the activity open.
                if (isOnLineTest) {
                    webView.evaluateJavascript("javascript:testBlock(1)", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null) {
                                if (value.equals("\"YES\"")) {
                                    customerFinish();
                                }
                            }
                        }
                    });
                } else {
                    customerFinish();
                }
            }
        });
        // Close skips web history. In online-test mode it asks testBlock(2) and finishes only on
        // "YES"; otherwise it posts the message refresh when needed and finishes at once.
        text_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnLineTest) {
                    webView.evaluateJavascript("javascript:testBlock(2)", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null) {
                                if (value.equals("\"YES\"")) {
                                    finish();
                                }
                            }
                        }
                    });
                } else {
                    if (isMessage) {
                        EventBus.getDefault().post(new RefreshMessageEvent(true));
                    }
                    finish();
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rightCallback and the titles are static fields in HostJsScopeV2 that the page
                // sets. After the callback is applied on the UI thread, rightTitle is cleared and
                // title is reset to a fixed header.
                if (HostJsScopeV2.rightCallback != null) {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HostJsScopeV2.rightCallback.setPermanent(true);
                            try {
                                HostJsScopeV2.rightCallback.apply();
                                HostJsScopeV2.rightTitle = "";
                                HostJsScopeV2.title = "会诊评价";
                            } catch (JsCallback.JsCallbackException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        //右上角分享功能，有就显示，无则隐藏
        if (TextUtils.isEmpty(shareStr)) {
            // Without a share string the more button is hidden. Invalid JSON also hides it, while
            // valid JSON with an empty "url" returns early and leaves the button as the layout
            // defines it.
            img_more.setVisibility(View.GONE);
        } else {
            try {
                shareObject = new JSONObject(shareStr);
                if (TextUtils.isEmpty(shareObject.optString("url"))) {
                    return;
                } else {
                    img_more.setVisibility(View.VISIBLE);
                    img_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRightMore();
                        }
                    });
                }
            } catch (JSONException e) {
                img_more.setVisibility(View.GONE);
            }
        }

    }

    //打开右上角有的菜单
    private void openRightMore() {
        // The popup window is built on first use and reused afterwards, so the share item is added
        // only once.
        if (rightMoreWindow == null) {

            rightMoreWindow = new RightMoreWindow(activity);
            rightMoreWindow.add(0, new RightMoreWindow.MoreItem("分享", false, 7,
                    new RightMoreWindow.MoreItemClickListener() {
                        @Override
                        public void onClick() {
                        }
                    }
            ));
        }
        rightMoreWindow.getWindow().showAsDropDown(img_more);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageId and pageName are still their empty initial values here, since nothing in this
        // class assigns them.
        setWelvilioPageData(pageId, pageName);
    }

    public boolean isNeedUpload() {
        // True only for a non-empty URL that contains "api/consultation.htm".
        if (!TextUtils.isEmpty(url) && url.contains("api/consultation.htm")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int initPageLayoutID() {
        return R.layout.activity_webview;
    }


    public void setCustomerTitle(final String title) {
        // Posting through text_header runs the update on the UI thread, so callers such as the JS
        // bridges can use it from any thread; the parameter is final for the Runnable.
        text_header.post(new Runnable() {
            @Override
            public void run() {
                text_header.setText(title);
            }
        });
    }

    /**
     * The fields must be replaced before initWebViewSetting runs, because that method reads
     * js_type to pick the bridge and chrome client for the new page.
     */
    public void reloadOtherUrl(String title, String url, int js_type) {
        this.title = title;
        this.url = url;
        this.js_type = js_type;
        setCustomerTitle(title);
        initWebViewSetting();
        webView.loadUrl(url);
    }

    public void setRightText(String rightTitle) {
        // A null or empty text hides the right button; otherwise it is shown with the text, and a
        // tap on it triggers HostJsScopeV2.rightCallback.
        if (TextUtils.isEmpty(rightTitle)) {
            right_text.setVisibility(View.GONE);
        } else {
            right_text.setVisibility(View.VISIBLE);
            right_text.setText(rightTitle);
        }
    }

    @Override
    protected void initPageViewCS() {
        super.initPageViewCS();

        // A null or empty title is shown as an empty header. Settings, clients and JS interfaces
        // are installed before loadUrl so the first page already has its bridges.
        if (!TextUtils.isEmpty(this.title)) {
            setCustomerTitle(this.title);
        } else {
            setCustomerTitle("");
        }
        initWebViewSetting();
        webView.loadUrl(this.url);
    }


    @Override
    protected void onDestroy() {
        // The WebView is emptied and destroyed before the field is set to null. After this point
        // the callbacks below that use webView have no view to work with.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // The sync manager instance is created before CookieManager is used. Every cookie is then
        // removed, so the next WebViewActivity starts without the session of this one.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        // Clears the static state of HostJsScopeV2, including the header view and right-button
        // callback that it keeps across pages.
        HostJsScopeV2.setEmpty();
        // Leaving a URL that contains "&p=ppd" tells subscribers through
        // AppraiseSubmitSuccessEvent.
        if (url != null && url.contains("&p=ppd")) {
            EventBus.getDefault().post(new AppraiseSubmitSuccessEvent());
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (returns true), even when the online-test page answers anything
        // but "YES" and nothing happens. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOnLineTest) {
                webView.evaluateJavascript("javascript:testBlock(1)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null) {
                            if (value.equals("\"YES\"")) {
                                customerFinish();
                            }
                        }
                    }
                });
            } else {
                customerFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showExitDialog() {
        // Offline, this goes straight to customerFinish; online, it calls testBlock() with no
        // argument and does not read the result.
        if (NetUtils.getNetworkType(activity) == NetUtils.NETWORK_NONE) {
            customerFinish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:testBlock()");
                }
            });
        }
    }

    /**
     * Decision order: a "pushVC" left-title type closes at once. Otherwise, an attached network
     * error view closes the activity, and without one the WebView goes back in history if it can.
     * Example: on the second page of history the back press returns to the first; on the first it
     * finishes and, for the message center, posts RefreshMessageEvent.
     */
    public void customerFinish() {
        historyMaxProgress = 0;
        String type = HostJsScopeV2.getLeftTitleType(webView);
        switch (type) {
            case "pushVC":
                if (isMessage) {
                    EventBus.getDefault().post(new RefreshMessageEvent(true));
                }
                finish();
                break;
            default:
                if (netWorkErrorView != null && netWorkErrorView.getParent() != null) {
                    if (isMessage) {
                        EventBus.getDefault().post(new RefreshMessageEvent(true));
                    }
                    finish();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        if (isMessage) {
                            EventBus.getDefault().post(new RefreshMessageEvent(true));
                        }
                        finish();
                    }
                }
                break;
        }
    }

    public void chooseFinish(ArrayList<PhotoModel> pathList) {
        // A null or empty list returns without calling mUploadCallbackAboveL. Otherwise each
        // PhotoModel's original path becomes a content Uri, and all of them are delivered in one
        // array.
        if (CollectionsUtil.isEmpty(pathList)) {
            return;
        }
        final ArrayList<Uri> uriList = new ArrayList<>();
        for (PhotoModel path : pathList) {
            uriList.add(UriUtils.getUriFromPath(activity, path.getOriginalPath()));
        }
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(uriList.toArray(new Uri[0]));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (intent != null) {
                // The scan text is wrapped as {"qrcode": text} before it goes to
                // receiveNativeMessage.
                String result = intent.getStringExtra("SCAN_RESULT");
                HashMap<String, Object> map = new HashMap<>();
                map.put("qrcode", result);
                JSONObject jsonObject = new JSONObject(map);
                // 扫码内容不可信，转义单引号以免跳出JS字符串
                String json = jsonObject.toString().replace("'", "\\'");
                webView.loadUrl("javascript:receiveNativeMessage('" + json + "')");
            }
        } else if (requestCode == 101) {
            if (resultCode == 200) {
                int status = intent.getIntExtra("pdf_read_result", 0);
                webView.loadUrl("javascript:changPdfStatus('" + status + "')");
            }
        } else if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // "select_result" holds the local file paths picked in MultiImageSelector. Each
                // one becomes an UploadAccessory1, and the helper reports back through
                // onUploadResult or onUploadFailed.
                List<String> path = intent.getStringArrayListExtra("select_result");
                if (path == null) {
                    return;
                }
                ArrayList<UploadAccessory1> model = new ArrayList<>();
                CSUploadHelper helper = new CSUploadHelper(this, this);
                for (int i = 0; i < path.size(); i++) {
                    UploadAccessory1 accessory = new UploadAccessory1();
                    accessory.setLocalPath(path.get(i));
                    model.add(accessory);
                }
                isUseJs = true;
                helper.uploadFiles(model, signObject);
            }
        }
    }

    private void showProgressDialog() {
        // dismissProgressDialog sets the handler to null, so this method creates it again when
        // needed instead of dropping the show request.
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        } else {
            mProgressDialogHandler = new ProgressDialogHandler(this, this, false);
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    public void dismissProgressDialog() {
        // Setting the handler to null after the dismiss message is sent makes a second dismiss a
        // no-op until showProgressDialog creates a new handler.
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            mProgressDialogHandler = null;
        }
    }

    protected void choosePicWindowDismiss() {
        // An empty Uri array tells the pending file chooser that nothing was picked.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(new Uri[0]);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebViewSetting() {
        if (js_type == 1) {
            // js_type 1 hands the header view to HostJsScopeV2 and injects that class as "App"
            // through CustomChromeClient's prompt bridge. js_type 2 exposes X5JsKit as "android"
            // with a chrome client whose file-chooser hooks do nothing and report the request as
            // handled.
            HostJsScopeV2.headerTv = text_header;
            this.webView.setWebChromeClient(new CustomChromeClient("App", HostJsScopeV2.class));
        } else if (js_type == 2) {
            X5JsKit x5JsKit = new X5JsKit(WebViewActivity.this, this.webView);
            this.webView.addJavascriptInterface(x5JsKit, "android");
            this.webView.setWebChromeClient(new WebChromeClient() {
                public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {

                }

                @Override
                public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    return true;
                }
            });
        }
        webViewUtils = new WebViewUtils();
        webViewUtils.initWapView(this.webView);
        webJSUtils = new WebJSUtils(this, webView);
        // Static call, so it turns on remote content debugging for every X5WebView in the process.
        X5WebView.setWebContentsDebuggingEnabled(true);
        WebSettings webSetting = this.webView.getSettings();
        webSetting.setBuiltInZoomControls(false);//隐藏原生的缩放控件
        webSetting.setSupportZoom(false);
        webSetting.setSavePassword(false); // 不保存密码
        webSetting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多8M
        webSetting.setAllowFileAccess(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// js 打开新窗口
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);// https 页面不加载 http 资源
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        this.webView.setPadding(0, 0, 0, 0);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // JS2NativeService is registered under its own name whatever js_type is, so pages on
        // either bridge can call callNative.
        this.webView.addJavascriptInterface(new JS2NativeService(), "JS2NativeService");
        // 支持JS
        webSetting.setJavaScriptEnabled(true);
        this.webView.getSettings().setBlockNetworkImage(false);
        LogUtil.info(this.webView.getSettings().getUserAgentString());
        // 移除系统默认注入的JS接口，防止误用
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        //处理页面加载过程及异常
        this.webView.setWebViewClient(new WebViewClient() {
            private boolean isReceivedError;

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                if (isFirst) {
                    isFirst = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.info("shouldOverrideUrlLoading", "url=" + url);
                historyMaxProgress = 0;
                // In a page whose title is "UpToDate", a "mailto:" link returns before the
                // online-test flag is updated and before interception.
                if (url.contains("mailto:")) if ("UpToDate".equals(title)) {
                    return true;
                }
                if (url.contains("onlineTest")) {
                    isOnLineTest = true;
                } else {
                    isOnLineTest = false;
                }
                if (!isload) {
                    webViewUtils.interceptMethod(webJSUtils, view, url);
                }
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.info("onPageFinished", "url=" + url);
                if (myProgressBar != null) {
                    myProgressBar.setVisibility(View.GONE);
                }
                if (url.contains("onlineTest")) {
                    isOnLineTest = true;
                } else {
                    isOnLineTest = false;
                }
                isFirst = true;
                if (url.contains("onlineTest")) {
                    isOnLineTest = true;
                } else {
                    isOnLineTest = false;
                }
                // A page title that contains "http" is taken for a raw URL and does not replace
                // the header.
                if (!view.getTitle().contains("http")) {
                    setCustomerTitle(view.getTitle());
                }

                if (isReceivedError) {
                    // The retry listener clears the error flag and reloads the URL that just
                    // failed; with no error, the error view is hidden.
                    netWorkError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isReceivedError = false;
                            webView.loadUrl(url);
                        }
                    }, null, 1);
                } else {
                    netWorkError(false, null, null, 1);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                LogUtil.info("接收到错误:" + description);
                isReceivedError = true;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    public void chooseImageArr(int imageNum) {
        MultiImageSelector.create(this)
                .showCamera(true)
                .count(imageNum)
                .multi()
                .start(this, REQUEST_IMAGE);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int currentOrientation = configuration.orientation;
        switch (currentOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * 注入JS接口，处理加载进度及全屏视频
     */
    public class CustomChromeClient extends WebChromeClient {
        private final String TAG = "InjectedChromeClient";
        public boolean mIsInjectedJS;
        private JsCallJava mJsCallJava;

        public CustomChromeClient(String injectedName, Class injectedCls) {
            mJsCallJava = new JsCallJava(injectedName, injectedCls);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            // The alert is confirmed before super runs, so the page continues without waiting for
            // the user.
            result.confirm();
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.info("onProgressChanged", "newProgress=" + newProgress);
            if (newProgress >= historyMaxProgress) {
                historyMaxProgress = newProgress;
            }
            if (newProgress == 100 || historyMaxProgress >= 100) {
                myProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (View.GONE == myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);//设置进度值
            }
            // Values up to 25 are treated as a new page and clear the injected flag. The first
            // value above 25 loads the preload JS once, so each page load gets the bridge script
            // once.
            if (newProgress <= 25) {
                mIsInjectedJS = false;
            } else if (!mIsInjectedJS) {
                view.loadUrl(mJsCallJava.getPreloadInterfaceJS());
                mIsInjectedJS = true;
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            // The prompt text is the call message for JsCallJava. Its return string becomes the
            // prompt's value, and returning true keeps the dialog from showing.
            jsPromptResult.confirm(mJsCallJava.call(webView, message));
            return true;
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            // A second request while a video view is already shown is refused by hiding it at once
            // through its own callback.
            if (mCustomView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            // The title bar is hidden and the video view goes into fl_video, which is brought in
            // front of the page before the screen turns to landscape.
            title_bar.setVisibility(View.GONE);
            mCustomView = view;
            mCustomView.setVisibility(View.VISIBLE);
            mCustomViewCallback = customViewCallback;
            mLayout.addView(mCustomView);
            mLayout.setVisibility(View.VISIBLE);
            mLayout.bringToFront();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Does nothing without a shown view. Otherwise it reverses onShowCustomView: restores
            // the title bar, removes the view, ignores any exception from the callback and turns
            // the screen back to portrait.
            if (mCustomView == null)
                return;
            title_bar.setVisibility(View.VISIBLE);
            mCustomView.setVisibility(View.GONE);
            mLayout.removeView(mCustomView);
            mCustomView = null;
            mLayout.setVisibility(View.GONE);
            try {
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            return true;
        }


    }

    @Override
    public void onUploadResult(UploadAccessory1 accessory) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("imageUrl", accessory.getAccessory_url());
        String json = JSON.toJSONString(map);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:receiveNativeMessage('" + json + "')");
            }
        });
    }

    @Override
    public void onUploadResult(ArrayList<UploadAccessory1> accessories) {
        boolean isAllHasUrl = true;
        for (int i = 0; i < accessories.size(); i++) {
            String url = accessories.get(i).getAccessory_url();
            if (TextUtils.isEmpty(url)) {
                isAllHasUrl = false;
                break;
            }
        }
        if (isAllHasUrl && isUseJs) {
            isUseJs = false;
            dismissProgressDialog();
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < accessories.size(); j++) {
                jsonArray.put(accessories.get(j).getAccessory_url());
            }
            try {
                json.put("imageUrlArr", jsonArray);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:receiveNativeMessage('" + json.toString() + "')");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUploadFailed(String fileName) {
        dismissProgressDialog();
        Toaster.show(this, "图片上传失败");
    }

    /**
     * 支持JS
     */
    public class JS2NativeService {
        @JavascriptInterface
        public void callNative(String action) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An action is a name, optionally followed by ":" and a payload that starts
                    // after the first colon. Branches are tested in order, and most use contains,
                    // so an earlier name such as "title" or "buyCourse" that appears anywhere in a
                    // later action's text takes that action.
                    if ("qrCode".equals(action)) {
                        // After camera permission is granted the scanner starts with request code
                        // 100, and its result reaches the page through onActivityResult.
                        AndPermission.with(WebViewActivity.this).requestCode(100).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                startActivityForResult(new Intent(WebViewActivity.this, CaptureActivity.class), 100);
                            }
                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(WebViewActivity.this, "请开启摄像头权限", Toast.LENGTH_SHORT).show();
                            }

                        }).start();
                    } else if (action.contains("chooseImageArr")) {
                        AndPermission.with(WebViewActivity.this).requestCode(100).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                // Expects "chooseImageArr:{...}" with an "imageNum" field. The
                                // whole object is kept in signObject for the upload, and a parse
                                // failure leaves imageNum at 0.
                                String substring = action.substring(action.indexOf(":") + 1);
                                int imageNum = 0;
                                try {
                                    signObject = new JSONObject(substring);
                                    imageNum = signObject.getInt("imageNum");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                MultiImageSelector.create(WebViewActivity.this)
                                        .showCamera(true)
                                        .count(imageNum)
                                        .multi()
                                        .start(WebViewActivity.this, REQUEST_IMAGE);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(WebViewActivity.this, "请开启摄像头及存储权限", Toast.LENGTH_SHORT).show();
                            }
                        }).start();
                    } else if ("netWorkType".equals(action)) {
                        postNetworkInfo();
                    } else if (action.contains("title")) {
                        String substring = action.substring(action.indexOf(":") + 1);
                        setCustomerTitle(substring);
                    } else if (action.contains("buyCourse")) {
                        String substring = action.substring(action.indexOf(":") + 1);
                        AliPay(substring);
                    } else if ("qrCodeFail".equals(action)) {
                        // The page reports a failed scan by ending the activity.
                        finish();
                    } else if (action.contains("setData")) {
                        // Payload {"key":..,"value":..} is stored in the per-user shared cache
                        // file. A missing field throws JSONException, which is only logged.
                        String datas = action.substring(action.indexOf(":") + 1);
                        try {
                            JSONObject object = new JSONObject(datas);
                            String key = object.getString("key");
                            String value = object.getString("value");
                            SharedCacheUtil.setValue(activity, key, value, SharedCacheUtil.getShareCacheFileNameForUser());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (action.contains("deleteData")) {
                        String datas = action.substring(action.indexOf(":") + 1);
                        try {
                            JSONObject object = new JSONObject(datas);
                            String key = object.getString("key");
                            SharedCacheUtil.remove(activity, key, SharedCacheUtil.getShareCacheFileNameForUser());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (action.contains("getData")) {
                        String datas = action.substring(action.indexOf(":") + 1);
                        try {
                            JSONObject object = new JSONObject(datas);
                            String key = object.getString("key");
                            // String.valueOf turns a missing value into the text "null", and
                            // JSONObject.quote makes it a valid JS string literal. Invalid JSON
                            // calls obtainData() without an argument.
                            String result = SharedCacheUtil.getString(activity, key, SharedCacheUtil.getShareCacheFileNameForUser());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("obtainData(" + JSONObject.quote(String.valueOf(result)) + ")", null);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:obtainData()");
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCancelProgress() {

    }

    /**
     * 发送网络信息
     */
    public void postNetworkInfo() {
        // Only wifi reports "wifi". -1, no network, 2G, 3G and 4G all report "none", and any other
        // type sends null, which the concatenation below turns into 'null'.
        final String netWorkInfo;
        switch (NetUtils.getNetworkType(activity)) {
            case -1:
            case NetUtils.NETWORK_NONE:
            case NetUtils.NETWORK_2G:
            case NetUtils.NETWORK_3G:
            case NetUtils.NETWORK_4G:
                netWorkInfo = "none";
                break;
            case NetUtils.NETWORK_WIFI:
                netWorkInfo = "wifi";
                break;
            default:
                netWorkInfo = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:receiveNativeNetWorkMessage('" + netWorkInfo + "')");
            }
        });
    }

//支付宝支付

    public void AliPay(final String orderInfo) {
        // The Handler is created on the calling thread, which is the UI thread when this is
        // reached from callNative. Message what 1 carries the result map, and every other what is
        // ignored.
        AliPayUtils.alipay(activity, orderInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        Map<String, String> result = (Map<String, String>) msg.obj;
                        PayResult payResult = new PayResult(result);
                        String resultInfo = payResult.getResultStatus();
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultInfo, "9000")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("payType", "YES");
                            final String json = JSON.toJSONString(map);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:payResault('" + json + "')");
                                }
                            });

                        } else if (TextUtils.equals(resultInfo, "6001")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("payType", "NO");
                            final String json = JSON.toJSONString(map);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:payResault('" + json + "')");
                                }
                            });
                            ToastUtils.showErrorToast("支付取消");
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("payType", "NO");
                            final String json = JSON.toJSONString(map);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:payResault('" + json + "')");
                                }
                            });
                            ToastUtils.showErrorToast("支付失败");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    //微信支付
    public void WXPay(JSONObject child) {
        // Copies the six prepay fields from the page JSON. A missing field throws before
        // WxPayUtil.weixinpay runs, so no payment starts; the result arrives later as
        // WXPaySuccessEvent.
        PrepayInfo prepayInfo = new PrepayInfo();
        WX_App wx_app = new WX_App();
        try {
            wx_app.setAppId(child.getString("appId"));
            wx_app.setPartnerid(child.getString("partnerid"));
            wx_app.setPrepayid(child.getString("prepayid"));
            wx_app.setNoncestr(child.getString("noncestr"));
            wx_app.setTimestamp(child.getString("timestamp"));
            wx_app.setSign(child.getString("sign"));
            prepayInfo.setWx_app(wx_app);
            WxPayUtil.weixinpay(this, prepayInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(WXPaySuccessEvent event) {
        if (event.getErrCode() == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Toaster.show(this, "支付取消");
        } else if (event.getErrCode() == BaseResp.ErrCode.ERR_COMM) {
            Toaster.show(this, "支付失败");
        }else {
            if (event.getErrCode() == BaseResp.ErrCode.ERR_OK) {
                Toaster.show(this, "支付成功");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("R", 200);
                    jsonObject.put("code", event.getErrCode());
                    request(WebJSUtils.WXCallback, jsonObject);
                    LogUtil.info(WebJSUtils.WXCallback, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 执行js方法
     *
     * @param response
     */
    public void request(final String functionName, final JSONObject response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (functionName == null || functionName.trim().length() <= 0) {
                    return;
                }
                if (response == null || response.length() <= 0) {
                    return;
                }
                webView.loadUrl("javascript:" + functionName + "(" + String.valueOf(response) + ")");
                LogUtil.info("javascript:" + functionName + "(" + String.valueOf(response) + ")");
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

}
