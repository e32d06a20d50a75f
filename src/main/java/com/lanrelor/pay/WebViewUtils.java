/*
 * Connects a WebView or the Weex module to the native payment code. interceptMethod treats URLs
 * starting with rubik-x as JSON commands and loads every other URL in the WebView.
 * callPluginMethod routes a PGMethodModel by method name to a ZJPayUtils payment or a toast;
 * unknown names do nothing.
 */
package com.lanrelor.pay;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanrelor.pay.model.PGMethodModel;
import com.lanrelor.pay.utils.PayFinishCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtils {

    /**
     * 初始化WebView设置
     * 
     * @param wb
     */
    public static void initWapViewSettings(WebView wb) {

        // Caching is off so each load fetches fresh content, and USER_AGENT is added to the end of
        // the default user agent rather than replacing it.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.getSettings().setUserAgentString(
                wb.getSettings().getUserAgentString()
                        + WapLinkConfig.USER_AGENT);
        wb.getSettings().setBuiltInZoomControls(true);
    }

    public static void interceptMethod(WebView web, String url,
            ZJPayUtils payUtils) {

        if (url.startsWith("rubik-x")) {
            String params = url;
            try {
                // Decodes first, then drops the first eight characters of the decoded text to
                // leave the JSON body.
                params = URLDecoder.decode(url, "UTF-8").substring(8); // 解码，并去掉url头
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(params);
                PGMethodModel pgMethodModel = new PGMethodModel(jsonObject);
                callPluginMethod(payUtils, pgMethodModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            web.loadUrl(url);
        }

    }

    static void callPluginMethod(final ZJPayUtils payUtils, PGMethodModel pgMethodModel) {

        if ("PluginWXPayArrayArgu".equals(pgMethodModel.method)) {

            payUtils.PluginWXPayArrayArgu(pgMethodModel.callback,
                    pgMethodModel.params);
        } else if ("PluginAliPayArrayArgu".equals(pgMethodModel.method)) {
            // Set before the payment starts because ZJPayUtils' handler calls it when the result
            // arrives. Status 0 goes to successCallback, and any other status, 1 included, goes to
            // failCallback. Nothing is sent when activity is null.
            ZJPayUtils.callBack = new PayFinishCallBack() {

                // 0 成功 1.正在处理 -1 失败
                @Override
                public void loadFinish(int status, String callbackStr) {

                    if (payUtils.activity != null) {

                        if (status == 0) {

                            if (TslPayModule.successCallback != null) {
                                TslPayModule.successCallback.invoke(status);
                            }

                        } else {
                            if (TslPayModule.failCallback != null) {
                                TslPayModule.failCallback.invoke(status);
                            }
                        }

                    }

                }

            };
            payUtils.PluginAliPayArrayArgu(pgMethodModel.callback,
                    pgMethodModel.params);
        } else if ("PluginAlertDialogConfirmShowArrayArgu"
                .equals(pgMethodModel.method)) {
            try {
                // A missing content field throws JSONException, which is only logged, so no toast
                // appears.
                Toast.makeText(payUtils.activity,
                        pgMethodModel.params.getString("content"),
                        Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
