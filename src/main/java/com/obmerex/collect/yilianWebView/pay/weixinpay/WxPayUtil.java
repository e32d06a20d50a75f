/*
 * Starts a WeChat Pay request from prepay data. weixinpay records the app id in the static
 * WX_APP_ID and checks that the WeChat client is installed, showing a toast and stopping if it is
 * not. It then registers the app id, copies the wx_app fields into a PayReq and sends it;
 * weixinpay2 only records the app id.
 */
package com.obmerex.collect.yilianWebView.pay.weixinpay;

import android.app.Activity;

import com.obmerex.collect.utils.Toaster;
import com.obmerex.collect.yilianWebView.pay.PrepayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayUtil {
    public static String WX_APP_ID;

    public static void weixinpay(Activity activity, PrepayInfo prepayInfo) {
        // This is set before the install check, so it changes even when payment never starts;
        // prepayInfo.getWx_app() must be non-null here and below.
        WX_APP_ID = prepayInfo.getWx_app().getAppId();

        IWXAPI api = WXAPIFactory.createWXAPI(activity, prepayInfo.getWx_app().getAppId());
        if (!api.isWXAppInstalled()) {
            Toaster.show(activity, "请先安装微信客户端");
            return;
        }
        // 将该app注册到微信
        api.registerApp(prepayInfo.getWx_app().getAppId());
        PayReq request = new PayReq();
        request.appId = prepayInfo.getWx_app().getAppId();
        request.partnerId = prepayInfo.getWx_app().getPartnerid();
        request.prepayId = prepayInfo.getWx_app().getPrepayid();
        request.nonceStr = prepayInfo.getWx_app().getNoncestr();
        request.timeStamp = prepayInfo.getWx_app().getTimestamp();
        // Fixed package value for WeChat app payment; the signature itself is taken from wx_app,
        // not computed here.
        request.packageValue = "Sign=WXPay";
        request.sign = prepayInfo.getWx_app().getSign();
        request.extData = "app data"; // optional
        api.sendReq(request);
    }

    public static void weixinpay2(PrepayInfo prepayInfo) {
        WX_APP_ID = prepayInfo.getWx_app().getAppId();
    }
}
