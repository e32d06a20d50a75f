/*
 * Owns the bridge for one WebView. The constructor creates the JS interface and attaches it, and
 * namespace objects are then registered in a map that the interface looks up on every call. The
 * static helpers run script in the page on the UI thread, and callbacks and debug output both
 * depend on them. The context passed in must be an Activity, or no script ever runs.
 */
package com.lanrelor.teslah5nativebrigelib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class TSLH5NativeBrigeManager {

    /**
     * The empty key holds the default TSLJSApi object; any other key is a namespace. Registering a
     * name again replaces the earlier object.
     */
    private Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<String, Object>();

    private WebView webView;

    public TSLH5NativeBrigeJsInterface tslh5NativeBrigeJSinterface;

    public TSLH5NativeBrigeManager(Context context, WebView webView) {
        this.webView = webView;
        init(context, webView);
    }


    private void init(Context context, WebView webView) {
        tslh5NativeBrigeJSinterface = new TSLH5NativeBrigeJsInterface(context, webView, this);
        // On API 17 and later, the interface is exposed to the page under the bridge name. On
        // older versions no interface is added; only the user-agent string is extended with that
        // name.
        if (Build.VERSION.SDK_INT > 16) {
            webView.addJavascriptInterface(tslh5NativeBrigeJSinterface, TSLH5NativeBrigeGlobal.USER_AGENT);
        } else {
            String useragent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(useragent + TSLH5NativeBrigeGlobal.USER_AGENT);
        }
    }

    /**
     * A null namespace finds nothing, and "" returns the default object.
     */
    public Object getJavaScriptObject(String nameSpace) {
        if (nameSpace == null) {
            return null;
        }
        return javaScriptNamespaceInterfaces.get(nameSpace);
    }

    /**
     * 添加默认的jsapi实例
     *
     * @param jsApiImpl 接口实例对象
     */
    public void addDefaultJavaScriptObject(TSLJSApi jsApiImpl) {
        if (jsApiImpl == null) {
            Log.e(TAG, "jsApi object is null");
            return;
        }
        // Stored under the empty key, which is what names without a dot resolve to; a second call
        // replaces the first object.
        javaScriptNamespaceInterfaces.put("", jsApiImpl);
    }


    /**
     * 添加 javascript 对象
     *
     * @param jsApiImpl 接口实例对象
     * @param nameSpace 接口命名空间
     */
    public void addJavaScriptObject(Object jsApiImpl, String nameSpace) {
        // The empty name is reserved for the default object, and the bridge's own name is refused
        // as well.
        if (TextUtils.isEmpty(nameSpace) || nameSpace.equals(TSLH5NativeBrigeGlobal.USER_AGENT)) {
            Log.e(TAG, "nameSpace is illegal");
            return;
        }

        if (jsApiImpl == null) {
            Log.e(TAG, "jsApi object is null");
            return;
        }
        javaScriptNamespaceInterfaces.put(nameSpace, jsApiImpl);
    }

    /**
     * 移除 javascript 对象
     *
     * @param webView   webView对象
     * @param nameSpace 接口命名空间
     */
    public void removeJavaScriptObject(WebView webView, String nameSpace) {
        if (webView == null) {
            Log.e(TAG, "webView is null");
            return;
        }
        if (TextUtils.isEmpty(nameSpace) || nameSpace.equals(TSLH5NativeBrigeGlobal.USER_AGENT)) {
            Log.e(TAG, "nameSpace is illegal");
            return;
        }
        javaScriptNamespaceInterfaces.remove(nameSpace);
    }

    private static final String TAG = "TSLH5NativeBrige";

    /**
     * Logs to logcat and to the page console. Single quotes are escaped so the message stays
     * inside the quoted JS string; for example, it's becomes it\'s.
     */
    public static void printDebugInfo(Context context, WebView webView, String msg) {
        Log.d(TAG, msg);
        evaluateJavascript(context, webView, String.format("console.log('" + TAG + "','%s')", msg.replaceAll("\\'", "\\\\'")));
    }


    /**
     * Native调用JS方法,没有回调
     *
     * @param context 上下文引用
     * @param webView webView实例对象
     * @param jsonStr api 返回内容
     */
    public static void nativeCallJs(final Context context, final WebView webView, String jsonStr) {
        // jsonStr is inserted as-is, so it must already be a valid JS expression such as a JSON
        // object literal.
        evaluateJavascript(context, webView, String.format("handleMessageFromNative(%s)", jsonStr));
    }


    /**
     * Bridge methods run on a WebView background thread, so the script is posted to the UI thread.
     * That needs runOnUiThread, which is why a non-Activity context drops the script after
     * logging.
     */
    public static void evaluateJavascript(final Context context, final WebView webView, final String script) {
        if (webView == null) {
            Log.e(TAG, "webView is null");
            return;
        }
        if (context == null || !(context instanceof Activity)) {
            Log.e(TAG, "context is null or context is not a Activity");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // evaluateJavascript exists from API 19 and its result is ignored here; older
                // versions run the script through a javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            }
        });
    }

    public void destroy() {
    }
}
