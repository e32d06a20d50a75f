/*
 * Exposes WeChat sharing to Weex JavaScript. regToWx checks that WeChat is installed, then creates
 * and registers the shared static IWXAPI; later calls use it. waitWXReg and unRegBC add and remove
 * a local broadcast receiver that registers the app again. sendMessageToWX resolves URLs against
 * the Weex bundle, then hands the options to ShareUtil and sends the resulting request.
 */
package com.lanrelor.tesla.sharemodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;

import java.util.List;

public class WXShareModule extends WXModule {
    /**
     * Static and shared by every module instance; null until regToWx succeeds, and used by
     * waitWXReg's receiver and by sendMessageToWX.
     */
    public static IWXAPI api;

    /**
     * Detects WeChat by scanning all installed packages for the package name "com.tencent.mm".
     */
    public boolean isWeixinAvilible(Context context) {

        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    @JSMethod(uiThread = false)
    public void regToWx(JSONObject options, JSCallback weexSuccessCB, JSCallback weexErrorCB) {
        TSLModuleAdapterCallBack cb = new TSLModuleAdapterCallBack(weexSuccessCB, weexErrorCB);
        /**
         * parse options
         * 1. appid
         */
        if (isWeixinAvilible(mWXSDKInstance.getContext())) {
            if (!options.containsKey("appid")) {
                cb.error("appid should not be null");
            } else {
                api = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), options.getString("appid"), true);
                // On success, the callback gets registerApp's boolean as the string "true" or
                // "false".
                cb.success(api.registerApp(options.getString("appid")) + "");
            }
        } else {
            cb.error("weixin is not avilible");
        }
    }

    /**
     * Static, so a second waitWXReg call replaces the reference, and unRegBC then unregisters only
     * the latest receiver.
     */
    private static BroadcastReceiver broadcastReceiver;

    @JSMethod(uiThread = false)
    public void waitWXReg(final String APP_ID) {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        };
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext().getApplicationContext())
                .registerReceiver(broadcastReceiver,
                        new IntentFilter(
                                "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @JSMethod(uiThread = false)
    public void unRegBC() {
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext().getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    @JSMethod(uiThread = false)
    public void sendMessageToWX(JSONObject options, JSCallback weexSuccessCB, JSCallback weexErrorCB) {

        // Relative "url" and "thumb" values are rewritten by the Weex instance as bundle
        // resources, so Glide receives an absolute location.
        if (options.containsKey("url")) {
            options.put("url", mWXSDKInstance.rewriteUri(Uri.parse(options.getString("url")), "bundle"));
        }
        if (options.containsKey("thumb")) {
            options.put("thumb", mWXSDKInstance.rewriteUri(Uri.parse(options.getString("thumb")), "bundle"));
        }

        TSLModuleAdapterCallBack cb = new TSLModuleAdapterCallBack(weexSuccessCB, weexErrorCB);

        // Builder exceptions, such as a missing type, propagate from here instead of reaching
        // weexErrorCB. The success callback gets sendReq's boolean as "true" or "false".
        ShareUtil.getReq(mWXSDKInstance.getContext(), options, new ShareUtil.DataCallBack() {
            @Override
            public void getWXObject(BaseReq req) {
                cb.success(api.sendReq(req) + "");
            }
        });


    }
}
