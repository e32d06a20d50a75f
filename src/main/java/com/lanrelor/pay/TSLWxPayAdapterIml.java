/*
 * Checks that WeChat is installed, then converts the fastjson payInfo to an org.json object, wraps
 * it in WXPayModel and passes it to WeiXinPayUtils. This method calls function only for failures.
 */
package com.lanrelor.pay;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLWxpayAdapterInterface;
import com.lanrelor.pay.model.WXPayModel;
import com.lanrelor.pay.utils.WeiXinPayUtils;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import org.json.JSONException;

/**
 * TSLModuleAdapterManager 的微信支付：WeiXinPayUtils 把 payInfo（prepayid、timestamp、appid、package、
 * noncestr、partnerid、sign）交给微信；没有微信时回调失败。支付结果由微信回调应用的 WXPayEntryActivity
 */
public class TSLWxPayAdapterIml implements TSLWxpayAdapterInterface {

    @Override
    public void wxPay(Context context, JSONObject payInfo, TSLCallAdapterInterface function) {
        if (!WeiXinPayUtils.isWeixinAvilible(context)) {
            function.error("wxPay:fail 请先安装微信客户端");
            return;
        }
        try {
            // Serialising and reparsing moves the data between the two JSON libraries. A
            // JSONException from parsing or from WXPayModel is reported with its message.
            WeiXinPayUtils.onLoadWXPayFinish(context, new WXPayModel(new org.json.JSONObject(payInfo.toJSONString())));
        } catch (JSONException e) {
            function.error("wxPay:fail " + e.getMessage());
        }
    }
}
