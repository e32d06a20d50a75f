/*
 * Static handlers that take a WebView plus JSON parameters passed in by the page and act on the
 * hosting screen. They finish the Activity, forward analytics events, and update the navigation
 * bar. changeNavBar writes the static title, rightTitle, leftTitleType and rightCallback, which
 * getLeftTitleType reads back and setEmpty partly clears. This state is therefore shared by every
 * WebView in the process until it is reset.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.Statistics;
import com.obmerex.collect.yilianWebView.WebViewActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostJsScopeV2 {
    /**
     * 选择图片类型
     */
    public static final int TAKE_PICTURE = 1;
    public static final int CHOOSE_PHOTO = 2;
    public static final int DELETE_PHOTO = 3;

    static JsCallback refreshCallback;
    public static TextView headerTv;
    /**
     * Holds the callback registered with a non-empty right title; setEmpty does not clear it, so
     * it outlives page changes until replaced.
     */
    public static JsCallback rightCallback;
    public static JsCallback callback;
    static NormalAlertDialog dialog;
    public static String title = "";
    public static String rightTitle = "";
    public static String leftTitleType = "";
    static String down = "";

    JSONArray array;
    static String functionName ;
    static String answer ;

    // 关闭当前webView
    public static void goBack(WebView webView) {
        // Only an Activity context can be finished; any other context makes this call do nothing.
        if (webView.getContext() instanceof Activity) {
            ((Activity) webView.getContext()).finish();
        }
    }


    public static void getLoginInfo(WebView webView, JSONObject params, JsCallback callback, JsCallback errorCallback) {
    }

    public static void welvilioEvent(WebView webView, JSONObject params) {
        // optString returns an empty string for a missing key, so calls without eventId are
        // dropped, while eventName may be empty.
        if (!TextUtils.isEmpty(params.optString("eventId"))) {
            Statistics.onEvent(params.optString("eventId"), params.optString("eventName"));
        }
    }

    public static void shareImage(WebView webView, String share) {
        if (!TextUtils.isEmpty(share)) {
            boolean isActivity = webView.getContext() instanceof Activity;
        }
    }

    public static void goToLogin(WebView webView, JSONObject params) {
    }

    // 根据网页传入的参数更新导航栏标题和右侧按钮
    public static void changeNavBar(WebView webView, JSONObject params, JsCallback callback) {
        LogUtil.info("changeNavBar:" + params.toString());
        // The title goes to headerTv when one is set and to a WebViewActivity host; without the
        // key both keep their current text.
        if (params.has("title")) {
            title = params.optString("title");
            if (headerTv != null) {
                headerTv.setText(title);
            }
            if (webView.getContext() instanceof WebViewActivity) {
                ((WebViewActivity) webView.getContext()).setCustomerTitle(title);
            }
        }
        // A rightTitle key with an empty value clears the text but keeps the earlier
        // rightCallback; a missing key also resets the text. callback must be non-null when the
        // title is non-empty.
        if (params.has("rightTitle")) {
            rightTitle = params.optString("rightTitle");
            if (!"".equals(rightTitle)) {
                callback.setPermanent(true);
                rightCallback = callback;
            }
        } else {
            rightTitle = "";
        }
        // Runs on every call, so a call without rightTitle sets the host's right text to an empty
        // string.
        if (webView.getContext() instanceof WebViewActivity) {
            ((WebViewActivity) webView.getContext()).setRightText(rightTitle);
        }

        // A missing leftActionType resets to empty, so each call fully replaces the previous left
        // action type.
        if (params.has("leftActionType")) {
            leftTitleType = params.optString("leftActionType");
        } else {
            leftTitleType = "";
        }
    }

    public static String getLeftTitleType(WebView webView) {
        return leftTitleType;
    }

    /**
     * Resets only the three strings; headerTv and rightCallback keep their values.
     */
    public static void setEmpty() {
        title = "";
        leftTitleType = "";
        rightTitle = "";
    }

}
