/*
 * Reports a finished payment back to the page: onLoadPayFinish sends the JSON object
 * {"R":200,"code":out_trade_no} to WXCallback through the held WebJSUtils; a JSONException is only
 * printed.
 */
package com.obmerex.collect.yilianWebView.utils;

import com.obmerex.collect.yilianWebView.WebView.WebJSUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PackBackUtils {

    WebJSUtils webJSUtils;

    public PackBackUtils(WebJSUtils webJSUtils) {
        this.webJSUtils = webJSUtils;
    }

    public void onLoadPayFinish(int out_trade_no) {
        try {
            JSONObject object = new JSONObject();
            object.put("R", 200);
            object.put("code", out_trade_no);
            webJSUtils.request(webJSUtils.WXCallback, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
