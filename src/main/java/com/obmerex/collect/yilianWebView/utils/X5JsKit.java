/*
 * Bridge object exposed to pages in an X5WebView, whose annotated method lets page script report
 * analytics events. welvilioEvent parses a JSON string and forwards eventId and eventName to
 * Statistics.onEvent.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.welvilio.agent.android.harvest.Statistics;
import com.obmerex.collect.yilianWebView.view.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 注入类
 */
public class X5JsKit {

    public static final int APP_SHARE = 1000;
    public static final int INVITE_SHARE = 1001;

    public Activity activity;
    NormalAlertDialog dialog;
    private X5WebView webView;

    public X5JsKit(Activity activity, X5WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }


    /**
     * Expects JSON such as {"eventId":"a1","eventName":"open"}. A malformed string or a missing
     * key throws JSONException, which is printed and ignored. An empty eventId sends nothing.
     */
    @JavascriptInterface
    public void welvilioEvent(String eventInfo) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(eventInfo);
            if (!TextUtils.isEmpty(jsonObject.getString("eventId"))) {
                LogUtil.info("eventId:" + jsonObject.getString("eventId") + "\teventName:" + jsonObject.getString("eventName"));
                Statistics.onEvent(jsonObject.getString("eventId"), jsonObject.getString("eventName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
