/*
 * Hosts a web page in a WebView and bridges it to native features: QR scanning, picking and
 * uploading images, downloading and opening PDFs, a per-user key-value store, reporting the
 * network type, and payment. The start URL, title and closing URL come from the launching intent;
 * onCreate must bind views, read those extras and then configure the WebView, because load() uses
 * all three. Pages reach native code through URL interception in the WebViewClient and through
 * string commands sent to JS2NativeService.callNative. Native results go back by loading
 * "javascript:" URLs, with payloads passed through escapeJsString. Flags such as isOnLineTest,
 * isWebViewError, isHome2TargetPage, isDowning and isUseJs are shared across these callbacks and
 * decide what back, close and page-load events do.
 */
package com.obmerex.collect.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.obmerex.collect.ConfigConstant;
import com.obmerex.collect.R;
import com.obmerex.collect.download.FileDownloadUtils;
import com.obmerex.collect.download.inter.DownloadListener;
import com.obmerex.collect.upload.CSUploadContract;
import com.obmerex.collect.upload.CSUploadHelper;
import com.obmerex.collect.upload.UploadAccessory1;
import com.obmerex.collect.utils.AndroidUtils;
import com.obmerex.collect.utils.DialogHelper;
import com.obmerex.collect.utils.NetUtils;
import com.obmerex.collect.utils.SharedCacheUtil;
import com.obmerex.collect.utils.Toaster;
import com.obmerex.collect.utils.ViewUtils;
import com.obmerex.collect.widget.AdvancedWebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.lanrelor.mrdc.teslacore.component.webview.TSLJSApiImpl;
import com.lanrelor.mrdc.teslacore.component.webview.TSLJSApiNavigatorImpl;
import com.lanrelor.pay.yilian.alipay.AliPayUtils;
import com.lanrelor.pay.yilian.alipay.PayResult;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebClientActivity extends Activity implements DownloadListener, CSUploadContract.View, View.OnClickListener {
    //扫描返回的requestCode
    public static final int REQUEST_SCANNING_CODE = 100;
    //PDF返回的RequestCode
    public static final int REQUEST_PDF_CODE = 101;
    /**
     * True only while an image upload started from a chooseImageArr command is pending; the list
     * upload callback posts to the page only when this is set and clears it, so a later callback
     * posts nothing.
     */
    private boolean isUseJs;


    /**
     * Request code for the multi-image selector; its result starts the upload in onActivityResult.
     */
    public static final int REQUEST_IMAGE = 118;

    /**
     * Request code for CALL_PHONE; onRequestPermissionsResult only shows a toast for it on denial.
     */
    public static final int REQUEST_CALL_PERMISSION = 10111;

    /**
     * Fullscreen video state: customView is non-null exactly while a fullscreen view is attached,
     * and showCustomView and hideCustomView both test it.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Shared match-parent params for the fullscreen holder and the video view inside it.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Time of the last back press that showed the exit toast; exit() compares against it for the
     * 2000 ms double-press window.
     */
    private long mExitTime;
    /**
     * Set by onReceivedError and cleared in onPageStarted; onPageFinished and onProgressChanged
     * read it to pick the error view and to dismiss the loading dialog.
     */
    boolean isWebViewError = false;
    /**
     * Set by goHomePage and consumed once in doUpdateVisitedHistory.
     */
    boolean needClearHistory = false;
    /**
     * JSON parsed from the last chooseImageArr command; it is handed to the uploader after the
     * images are picked, so it must outlive the selector round trip.
     */
    JSONObject signObject = null;

    /**
     * True while the current or failing URL contains "onlineTest"; back and close then ask the
     * page's testBlock function before leaving.
     */
    private boolean isOnLineTest = false;


    /**
     * Order matters: initUI binds mWebView, init reads the intent extras, and initWebView then
     * calls load(), which needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        initUI();
        init(savedInstanceState);
        initWebView();
        // On API 18 and above, installs a VM policy built from a new StrictMode builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * The extras are read only on a fresh start; when a saved state exists, name, url and
     * finish_url keep their default null.
     */
    private void init(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            name = getIntent().getStringExtra("name");
            url = getIntent().getStringExtra("url");
            finish_url = getIntent().getStringExtra("finish_url");
        }
    }

    /**
     * Accepts cookies, then removes session and all cookies and syncs them. It clears history,
     * form data and cache, detaches both clients and destroys the view, so no callback reaches a
     * torn-down activity.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            CookieSyncManager cookie = CookieSyncManager.createInstance(mWebView.getContext());
            CookieManager   cm  =   CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.removeSessionCookie();
            cm.removeAllCookie();
            cookie.sync();
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.clearCache(true);
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the header, error view and WebView; the error view, back arrow and close text share
     * this activity's onClick.
     */
    private void initUI() {
        mWebView =findViewById(R.id.webview);
        layout_header =findViewById(R.id.layout_headerview);
        header_back =findViewById(R.id.header_left_small);
        text_close = findViewById(R.id.text_close);
        header_title =findViewById(R.id.header_title);
        webview_error = findViewById(R.id.webview_error);
        webview_error.setOnClickListener(this);
        header_back.setOnClickListener(this);
        text_close.setOnClickListener(this);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView() {
        appContext = getApplicationContext();
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes JS2NativeService to page scripts under the same name; its callNative is the
        // command entry point.
        mWebView.addJavascriptInterface(new JS2NativeService(), "JS2NativeService");
        settings.setUseWideViewPort(true);
        // File access is off, and file URLs may not read other files or other origins.
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);

        //不读取外部文件
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        //设置自定义的UserAgent
        String newUserAgent = settings.getUserAgentString();
        // The marker is appended with no separator, so the user agent ends directly in
        // "tesla_h5nativebrige".
        newUserAgent += "tesla_h5nativebrige"; // 加[tesla_h5nativebrige]标志
        settings.setUserAgentString(newUserAgent);

        // Registers a default bridge object and a second one under the name "navigator" with the
        // bridge manager.
        TSLH5NativeBrigeManager tslh5NativeBrigeManager = new TSLH5NativeBrigeManager(this, mWebView);
        tslh5NativeBrigeManager.addDefaultJavaScriptObject(new TSLJSApiImpl(this, mWebView));
        tslh5NativeBrigeManager.addJavaScriptObject(new TSLJSApiNavigatorImpl(this, mWebView),"navigator");

        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Every load goes to the network and never to the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Creates the loading dialog, hides the header when there is no name, and starts loading
        // the start URL.
        load();
        mWebView.setWebViewClient(new WebViewClient() {
            // The last URL seen by shouldOverrideUrlLoading; an immediate repeat of the same URL
            // is swallowed, and onPageStarted resets it.
            private String first_url = "";
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isWebViewError = true;
                if (failingUrl.contains("onlineTest")){
                    isOnLineTest  = true;
                }else {
                    isOnLineTest = false;
                }

            }

            // Returning true means the URL was handled natively or dropped; returning false lets
            // the WebView load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer only if CALL_PHONE is already granted; otherwise a
                // permission request is made and the link is dropped, and the tap must be
                // repeated.
                if (url.startsWith("tel:")) {
                    if (checkReadPermission(Manifest.permission.CALL_PHONE,REQUEST_CALL_PERMISSION)){
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }else {
                    if (url.contains("onlineTest")){
                        isOnLineTest  = true;
                    }else {
                        isOnLineTest = false;
                    }
                    // Example: "a" arrives and is stored, then "a" again is consumed and clears
                    // the field; a third "a" is stored again and handled normally.
                    if (url.equals(first_url)) {
                        first_url = "";
                        return true;
                    } else {
                        first_url = url;
                    }
                    if (ConfigConstant.DEBUG) {
                        Log.v("HttpClient", "shouldOverrideUrlLoading url : " + url);
                    }

                    // These pages count as home targets: the back arrow is hidden, and goBack
                    // shows a tip instead of navigating back.
                    if (url.contains("special=resultMark") || url.contains("onlineTestIndex") || url.contains("h5Course/h5MainIndex")
                            || url.contains("h5Course/index") || url.contains("h5Course/h5MainMenu")) {
                        if (ConfigConstant.DEBUG) {
                            Log.v("HttpClient", "shouldOverrideUrlLoading special=resultMark in~~~~~~~");
                        }
                        isHome2TargetPage = true;
                        setBackActionHide(true);
                    } else {
                        isHome2TargetPage = false;
                    }

                    // 如果后缀是pdf
                    if (url.toLowerCase().endsWith("pdf")) {
                        // 如果是pdf文件的url了，启动pdf页面
                        String[] pdfString = url.split("PDFurl=");

                        if (pdfString.length < 1) {
                            return true;
                        }

                        String realPdfUrl = pdfString[pdfString.length - 1];

                        String fileName = realPdfUrl.substring(realPdfUrl.lastIndexOf("/") + 1, realPdfUrl.length());
                        File file = new File(FileDownloadUtils.getDefaultDownloadDir(WebClientActivity.this), fileName);
                        // A file already in the download dir is opened directly. Otherwise a
                        // download starts and endDownload opens it. While a download runs, further
                        // PDF links are ignored.
                        if (file.exists() && !isDowning) {
                            goPdfActivity(file.getAbsolutePath());
                            return true;
                        } else if (!isDowning){
                            FileDownloadUtils fileDownloadUtils = FileDownloadUtils.getInstance(WebClientActivity.this);
                            fileDownloadUtils.setData(realPdfUrl, fileName).setDownloadListener(WebClientActivity.this);
                            fileDownloadUtils.start();
                            return true;
                        } else {
                            return true;
                        }

                    } else if (url.endsWith("action=scan")) {
                        //选择扫描二维码//
                        if (ContextCompat.checkSelfPermission(
                                WebClientActivity.this,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When Android wants a rationale, only a toast is shown and no request
                            // is made; a granted request does not start the scanner by itself.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    WebClientActivity.this,
                                    Manifest.permission.CAMERA)) {

                                Toast.makeText(
                                        WebClientActivity.this, "请开启摄像头权限",
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                ActivityCompat.requestPermissions(
                                        WebClientActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        CAMERA_PERMISSION_REQUEST_CODE);
                            }
                        } else {
                            // The scan result comes back in onActivityResult under
                            // REQUEST_SCANNING_CODE.
                            startActivityForResult(new Intent(WebClientActivity.this, CaptureActivity.class), REQUEST_SCANNING_CODE);
                        }
                        return true;
                    }
                }
                // Any other URL, including the first one of a repeated pair, is loaded by the
                // WebView itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing first_url here means the repeat check only spans consecutive intercepts
                // before a page starts.
                first_url = "";
                // 只要发现相应的关键字就关闭自己
                if (finish_url != null && url.contains(finish_url)) {
                    finish();
                    return;
                }
                // Shows the loading dialog and resets the error flag for the new load.
                show();
                isWebViewError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (ConfigConstant.DEBUG) {
                    Log.v("HttpClient", "onPageFinished url : " + url);
                }
                // Shows either the error view or the WebView, never both, depending on whether
                // this load reported an error.
                if (isWebViewError) {
                    ViewUtils.setGone(webview_error, false);
                    ViewUtils.setGone(mWebView, true);
                } else {
                    ViewUtils.setGone(webview_error, true);
                    ViewUtils.setGone(mWebView, false);
                }
                // Titles containing "http" are skipped, so a page without a real title does not
                // put its URL in the header.
                if (view.getTitle() != null && !view.getTitle().contains("http")) {
                    setCustomerTitle(view.getTitle());
                }
                if (url.contains("onlineTest")){
                    isOnLineTest  = true;
                }else {
                    isOnLineTest = false;
                }
                // A queued page is loaded once, after the current page finishes, and the field is
                // then cleared.
                if (delay2Page != null) {
                    if (ConfigConstant.DEBUG) {
                        Log.v("HttpClient", "onPageFinished delay2Page : " + delay2Page);
                    }
                    // Posting defers the load until this callback has returned.
                    new Handler().post(new Runnable() {
                        public void run() {
                            mWebView.loadUrl(delay2Page);
                            delay2Page = null;
                        }
                    });
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view,
                                               String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // After goHomePage, the first history update clears history and reloads the start
                // URL, so the back stack starts at home.
                if (needClearHistory) {
                    needClearHistory = false;
                    try {
                        mWebView.clearHistory();
                        mWebView.loadUrl(WebClientActivity.this.url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading dialog closes at 100% progress, or at once when an error was
                // reported.
                if (newProgress == 100 && !isWebViewError) {
                    dismiss();
                }
                if (isWebViewError) {
                    dismiss();
                }
            }

            // A page asks about video playback by logging a message containing
            // "consoleAction=playVideo". A getAPNType value of 0 shows the no-network dialog; any
            // value other than 0 and 1 shows the video tip; 1 shows nothing. Returning false keeps
            // default console handling.
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                int type = AndroidUtils.getAPNType(WebClientActivity.this);
                if (consoleMessage.message().contains("consoleAction=playVideo")) {
                    getString(R.string.webview_no_network);
                    if (type == 0) {
                        DialogHelper.confirm(WebClientActivity.this, getString(R.string.webview_no_network), null).show();
                    } else if (type != 1) {
                        DialogHelper.confirm(WebClientActivity.this, getString(R.string.webview_play_video_tip), null).show();
                    }
                }
                return false;
            }

            @Override
            //视频加载时显示的视图
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(WebClientActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            //视频播放时全屏被调用的方法
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            // 视频播放退出全屏会被调用的
            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });

        //去除系统自带的 JsInterface
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it fires a request with
     * the given code and returns false, so callers act only on an earlier grant.
     */
    public boolean checkReadPermission(String readPermission, int permissionCode) {
        boolean result;
        int permission = ContextCompat.checkSelfPermission(this, readPermission);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{readPermission},
                    permissionCode);
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * method description: 申请权限 CALL_PHONE
     */
    public void call(String tel) {

        // Unlike the tel: link path, this places the call directly with ACTION_CALL; tel must be a
        // full URI such as "tel:123".
        if (checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse(tel));
            startActivity(intent);
        }
    }

    @Override
    //设置回退
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //覆盖手机返回键，如果WebView中网页能返回则WebView返回，否则关闭页面
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // During an online test the page decides whether back is allowed.
            if (isOnLineTest) {
                mWebView.evaluateJavascript("javascript:testBlock(1)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript returns JSON, so a page returning the string YES
                        // arrives as "\"YES\"". Any other value or null keeps the user on the
                        // page.
                        boolean isTrue = null != value && value.equals("\"YES\"");
                        if (isTrue){
                            goBack();
                        }
                    }
                });
            }else {
                goBack();
            }
            // The back key is always consumed here, even when the page refuses.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An alternative settings set: 8 * 1024 * 1024 = 8388608 bytes of app cache in the app cache
     * dir, file access on, zoom off, and the same JS2NativeService registration.
     */
    private void initWebViewSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);//DOM Storage
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAllowFileAccess(true);//启用或禁止WebView访问文件数据
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        mWebView.setPadding(0, 0, 0, 0);
        //设置加载进来的页面自适应手机屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.addJavascriptInterface(new JS2NativeService(), "JS2NativeService");
        mWebView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }


    /**
     * Commands are either a bare name such as "qrCode" or a name followed by ':' and a JSON
     * payload.
     */
    public class JS2NativeService {

        /**
         * 作为给js调用的接口
         *
         * @param command js 传来的指令
         */
        @JavascriptInterface
        public void callNative(final String command) {
            // Javascript interface calls arrive off the main thread; runOnUiThread moves the work
            // to the main thread, where views and the WebView may be touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Branches are tested in order, and most use contains, so the first name found
                    // anywhere in the command wins; a new command whose text contains an earlier
                    // name would be routed there.
                    if ("qrCode".equals(command)) {
                        // Asks for CAMERA through AndPermission; only a grant starts the scanner.
                        AndPermission.with(WebClientActivity.this)
                                .requestCode(REQUEST_SCANNING_CODE)
                                .permission(Manifest.permission.CAMERA)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        // 权限申请成功回调。
                                        startActivityForResult(new Intent(WebClientActivity.this, CaptureActivity.class), REQUEST_SCANNING_CODE);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        // 权限申请失败回调。
                                        Toast.makeText(WebClientActivity.this, "请开启摄像头权限",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                }).start();
                    } else if (command.contains("chooseImageArr")) {
                        AndPermission.with(WebClientActivity.this)
                                .requestCode(REQUEST_SCANNING_CODE)
                                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        // 权限申请成功回调。
                                        String jsonString = command.substring(command.indexOf(":") + 1);


                                        int tempNum = 0;

                                        try {
                                            signObject = new JSONObject(jsonString);
                                            tempNum = signObject.getInt("imageNum");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // The selector result returns under REQUEST_IMAGE, where
                                        // the upload starts with signObject.
                                        MultiImageSelector.create(WebClientActivity.this)
                                                .showCamera(true) // 是否显示相机
                                                .count(tempNum) // 最大选择图片数量
                                                .multi() // 多选模式
                                                .start(WebClientActivity.this, REQUEST_IMAGE);


                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        // 权限申请失败回调。
                                        Toast.makeText(WebClientActivity.this, "请开启摄像头及存储权限",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }).start();
                    } else if ("netWorkType".equals(command)) {
                        postNetworkInfo();
                    } else if (command.contains("title")) {
                        // Everything after the first ':' becomes the header title.
                        String tt = command.substring(command.indexOf(":") + 1);
                        setCustomerTitle(tt);
                    } else if (command.contains("buyCourse")) {
                        // The text after the first ':' is handed unchanged to the payment helper.
                        String orderInfo = command.substring(command.indexOf(":") + 1);
                        //调用支付宝接口
                        AliPay(orderInfo);
                    } else if ("qrCodeFail".equals(command)) {
                        finish();
                    } else if (command.contains("setData")) {
                        // Stores value under key in the per-user shared cache file; a payload
                        // without either field is only logged.
                        String tt = command.substring(command.indexOf(":") + 1);
                        try {
                            JSONObject mainObject = new JSONObject(tt);
                            final String key = mainObject.getString("key");
                            final String value = mainObject.getString("value");
                            SharedCacheUtil.setValue(appContext, key, value, SharedCacheUtil.getShareCacheFileNameForUser());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (command.contains("deleteData")) {
                        String tt = command.substring(command.indexOf(":") + 1);
                        try {
                            JSONObject mainObject = new JSONObject(tt);
                            final String key = mainObject.getString("key");
                            // Removes the key from the same per-user file that setData writes.
                            SharedCacheUtil.remove(appContext, key, SharedCacheUtil.getShareCacheFileNameForUser());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (command.contains("getData")) {
                        String tt = command.substring(command.indexOf(":") + 1);
                        try {
                            JSONObject mainObject = new JSONObject(tt);
                            final String key = mainObject.getString("key");
                            // Java string concatenation turns a missing value into the text null,
                            // so the page receives obtainData('null'); a bad payload sends
                            // obtainData() with no argument.
                            final String result = SharedCacheUtil.getString(appContext, key, SharedCacheUtil.getShareCacheFileNameForUser());
                            WebClientActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl("javascript:obtainData('" + escapeJsString(result) + "')");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            WebClientActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl("javascript:obtainData()");
                                }
                            });
                        }
                    }
                }
            });
        }

    }

    /**
     * Posting to the title view makes this callable from any thread, including the WebView client
     * callbacks.
     */
    public void setCustomerTitle(final String title) {
        header_title.post(new Runnable() {
            @Override
            public void run() {
                header_title.setText(title);
            }
        });
    }

    /**
     * If fullscreen is already showing, the new request is refused by telling its callback to
     * hide. Otherwise the video is wrapped in a black holder on the decor view, the status bar is
     * hidden and landscape is forced.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        Window window = getWindow();
        FrameLayout decorView = (FrameLayout) window.getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decorView.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Undoes showCustomView: it restores the status bar, detaches the holder, notifies the stored
     * callback and returns to portrait if landscape was forced.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Only the default handling runs on configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Black full-screen frame that consumes every touch, so taps never reach the WebView behind
     * the video.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    //判断是否正在下载
    boolean isDowning;

    /**
     * Any progress report marks a download as running, which blocks new PDF downloads in
     * shouldOverrideUrlLoading.
     */
    @Override
    public void updataDownload(float rate) {
        isDowning = true;
    }

    /**
     * Opens the finished file, then clears the flag; failure and cancel only clear it.
     */
    @Override
    public void endDownload(String filePath) {
        // 启动pdf页面
        goPdfActivity(filePath);
        isDowning = false;
    }


    @Override
    public void failDownload() {
        isDowning = false;
    }

    @Override
    public void cancelDownload() {
        isDowning = false;
    }

    /**
     * The error view reloads the page. The back arrow acts like the back key, asking testBlock(1)
     * during a test. Close asks testBlock(2) during a test before finishing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.webview_error) {
            mWebView.reload();
        } else if (viewId == R.id.header_left_small) {
            if (isOnLineTest ){
                mWebView.evaluateJavascript("javascript:testBlock(1)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        boolean isTrue = null != value && value.equals("\"YES\"");
                        if (isTrue){
                            goBack();
                        }
                    }
                });
            }else {
                goBack();
            }

        } else if (viewId == R.id.text_close) {
            if(isOnLineTest){
                mWebView.evaluateJavascript("javascript:testBlock(2)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        boolean isTrue = null != value && value.equals("\"YES\"");
                        if (isTrue){
                           finish();
                        }
                    }
                });
            }else {
                finish();
            }
        }
    }

    /**
     * Passes type 1 and the local path; CLEAR_TOP with SINGLE_TOP reuses a PDF screen already on
     * the stack, and the result returns under REQUEST_PDF_CODE.
     */
    private void goPdfActivity(String filePath) {
        Intent intent = new Intent(WebClientActivity.this, PDFClientActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("pdf_file_path", filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_PDF_CODE);
    }

    /**
     * Sends a single uploaded URL to the page as {"imageUrl": url} through receiveNativeMessage.
     */
    @Override
    public void onUploadResult(UploadAccessory1 data) {
        Map<String, String> stateModel = new HashMap<>();
        stateModel.put("imageUrl", data.getAccessory_url());
        JSONObject jsonObject = new JSONObject(stateModel);
        String result = jsonObject.toString();
        mWebView.loadUrl("javascript:receiveNativeMessage(" + "'" + escapeJsString(result) + "')");
    }

    @Override
    public void onUploadResult(ArrayList<UploadAccessory1> datalist) {
        // Example: three images where the second has an empty URL sets isAll to false, so nothing
        // is posted and the loading dialog stays open.
        boolean isAll = true;
        for (int i = 0; i < datalist.size(); i++) {
            if (TextUtils.isEmpty(datalist.get(i).getAccessory_url())) {
                isAll = false;
                break;
            }
        }

        if (isAll && isUseJs) {
            isUseJs = false;
            dismiss();
            // Sends {"imageUrlArr": [...]} with the URLs in selection order.
            JSONObject object = new JSONObject();
            try {


                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < datalist.size(); i++) {
                    jsonArray.put(datalist.get(i).getAccessory_url());
                }
                object.put("imageUrlArr", jsonArray);
                mWebView.loadUrl("javascript:receiveNativeMessage(" + "'" + escapeJsString(object.toString()) + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUploadFailed(String msg) {
        // Closes the loading dialog and tells the user the image upload failed.
        dismiss();

        Toaster.show(appContext, "图片上传失败");
    }

    /**
     * The FLAG_FULLSCREEN mask makes a value of 0 clear the flag and the flag value set it, so the
     * status bar shows or hides.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setBackActionHide(boolean isHide) {
        // Any state other than VISIBLE counts as hidden; the view is changed only when its state
        // differs from the one requested. setInvisible keeps the arrow's layout space.
        boolean hiding = header_back != null && header_back.getVisibility() != View.VISIBLE;
        if (hiding == isHide) return;
        if (ConfigConstant.DEBUG) {
            Log.v("HttpClient", "setBackActionHide : " + hiding + " , " + isHide);
        }
        ViewUtils.setInvisible(header_back, isHide);
    }

    private void load() {
        // The dialog is created here but shown only from onPageStarted.
        loading = DialogHelper.loadingDialog(this);
        // A launch without a name extra gets no header bar.
        if (name == null) {
            ViewUtils.setGone(layout_header, true);
        }
        mWebView.loadUrl(url);
        // The start page counts as a home target until shouldOverrideUrlLoading sees a non-target
        // URL.
        isHome2TargetPage = true;
    }

    /**
     * Both helpers tolerate a missing dialog and skip a redundant show or dismiss.
     */
    private void show() {
        if (loading != null && !loading.isShowing()) {
            loading.show();
        }
    }

    private void dismiss() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * 为 true 时直接退出，否则需要按两次才退出
     */
    private boolean isHome2TargetPage;

    /**
     * Example: a press at t=10000 ms shows the toast; a press at 11500 (1500 ≤ 2000) finishes,
     * while one at 12500 shows the toast again.
     */
    public void exit() {
        if (isHome2TargetPage) {
            finish();
        } else {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出教学服务功能", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    /**
     * Loads the start URL and arms needClearHistory, so doUpdateVisitedHistory wipes the back
     * stack.
     */
    private void goHomePage() {
        if (ConfigConstant.DEBUG) {
            Log.v("HttpClient", "goHomePage");
        }
        mWebView.loadUrl(url);
        needClearHistory = true;
    }

    /**
     * With no history the activity closes. On a home-target page only a tip is shown. Otherwise an
     * open fullscreen video is closed first, and only then does the WebView go back a page.
     */
    private void goBack() {
        if (!mWebView.canGoBack()) {
            finish();
            return;
        }
        if (isHome2TargetPage) {
            Toaster.show(this, R.string.webview_go_result_tip);
        } else {
            if (customView != null) {
                hideCustomView();
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * 转义后再拼入 js 单引号字符串
     */
    private static String escapeJsString(String value) {
        // Null passes through, and the caller's concatenation then makes it the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the ones added for quotes are not doubled again.
        // Example: it's becomes it\'s and a\b becomes a\\b. U+2028 and U+2029 are escaped because
        // they end a JavaScript string literal.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 二维码模块回调
        if (requestCode == REQUEST_SCANNING_CODE && data != null) {
            Map<String, String> stateModel = new HashMap<>();
            stateModel.put("qrcode", data.getStringExtra("SCAN_RESULT"));
            JSONObject jsonObject = new JSONObject(stateModel);
            String result = jsonObject.toString();

            mWebView.loadUrl("javascript:receiveNativeMessage(" + "'" + escapeJsString(result) + "')");
        }
        // pdf模块回调
        if (requestCode == REQUEST_PDF_CODE) {
            // Only a result code of 200 from the PDF screen posts changPdfStatus, with
            // pdf_read_result as a quoted string, defaulting to 0.
            if (resultCode == 200) {
                int result = data.getIntExtra("pdf_read_result", 0);
                mWebView.loadUrl("javascript:changPdfStatus(" + "'" + result + "')");
            }
            //上传文件模块回调
        } else if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Each selected path becomes one upload item. The dialog is shown and isUseJs
                // armed before uploading, so the list callback knows to reply to the page.
                List<String> picPaths = data.getStringArrayListExtra("select_result");
                if (picPaths == null) {
                    return;
                } else {
                    ArrayList<UploadAccessory1> list = new ArrayList<>();
                    CSUploadHelper helper = new CSUploadHelper(this, this);

                    for (int i = 0; i < picPaths.size(); i++) {
                        UploadAccessory1 uploadAccessory = new UploadAccessory1();
                        uploadAccessory.setLocalPath(picPaths.get(i));
                        list.add(uploadAccessory);
                    }
                    show();
                    isUseJs = true;
                    helper.uploadFiles(list, signObject);

                }
            }
        } else {
            // Any other result is handed to the WebView, for requests it started itself.
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the WebView.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    /**
     * mWebView is bound in initUI and set to null in onDestroy; appContext is set in initWebView;
     * loading is created in load().
     */
    AdvancedWebView mWebView;
    Context appContext;
    Dialog loading;
    /**
     * name decides whether the header shows; url is both the first page and the target of
     * goHomePage.
     */
    String name;
    String url;
    /**
     * delay2Page is loaded once after the next page finishes, then cleared; finish_url closes the
     * activity when any starting URL contains it.
     */
    String delay2Page;
    String finish_url;

    /**
     * Used only by the action=scan URL path, while the JS qrCode command uses its own request
     * code.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    /**
     * Only denials are handled, with a toast; a grant does not resume the scan or call, so the
     * user repeats the action.
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (requestCode == CAMERA_PERMISSION_REQUEST_CODE
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "未获得摄像头权限",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CALL_PERMISSION) {
            if (requestCode == REQUEST_CALL_PERMISSION
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "未获得摄像头权限",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    View layout_header, header_back, text_close;
    TextView header_title,webview_error;
    TextView headerr_title;

    /**
     * Every type from -1 through 4G is reported as "none"; only wifi reports "wifi", and any other
     * value "unknow". The answer goes to receiveNativeNetWorkMessage.
     */
    public void postNetworkInfo() {
        int type = NetUtils.getNetworkType(this);

        final String networkInfo;

        switch (type) {
            case -1:
            case NetUtils.NETWORK_NONE:
            case NetUtils.NETWORK_2G:
            case NetUtils.NETWORK_3G:
            case NetUtils.NETWORK_4G:
                networkInfo = "none";
                break;
            case NetUtils.NETWORK_WIFI:
                networkInfo = "wifi";
                break;
            default:
                networkInfo = "unknow";
        }

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:receiveNativeNetWorkMessage(" + "'" + networkInfo + "')");
                    }
                });


    }

    public void AliPay(String orderInfo) {
        // The payment helper replies through this Handler; only a message with what == 1 carries a
        // result map.
        AliPayUtils.alipay(this, orderInfo, new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultInfo, "9000")) {
                            // On success the page's payResault function is called; other outcomes
                            // only show a toast and tell the page nothing.
                            mWebView.loadUrl("javascript:payResault()");
                        } else {
                            // “6001”用户中途取消
                            if (TextUtils.equals(resultInfo, "6001")) {
                                Toast.makeText(WebClientActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(WebClientActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            };
        });
    }
}
