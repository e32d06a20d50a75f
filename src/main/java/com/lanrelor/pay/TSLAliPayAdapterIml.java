/*
 * Sends payInfo to ALiPayUtils with the context taken as an Activity, then turns the integer
 * status into a result map for the bridge callback.
 */
package com.lanrelor.pay;

import android.app.Activity;
import android.content.Context;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLAlipayAdapterInterface;
import com.lanrelor.pay.utils.ALiPayUtils;
import com.lanrelor.pay.utils.PayFinishCallBack;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * TSLModuleAdapterManager 的支付宝支付：ALiPayUtils 调起支付宝，结果（0 成功，1 处理中，-1 失败）
 * 以 {errMsg, status, memo} 回调，仅 0 为成功
 */
public class TSLAliPayAdapterIml implements TSLAlipayAdapterInterface {

    @Override
    public void aliPay(Context context, String payInfo, final TSLCallAdapterInterface function) {
        // A context that is not an Activity throws ClassCastException here.
        ALiPayUtils.onLoadALiFinish((Activity) context, payInfo, new PayFinishCallBack() {
            @Override
            public void loadFinish(int status, String msg) {
                // Success and failure carry the same map shape, and the caller tells them apart by
                // which callback fires. For example, status 1 goes to error with errMsg
                // "aliPay:fail".
                Map<String, Object> result = new HashMap<>();
                result.put("status", status);
                result.put("memo", msg);
                if (status == 0) {
                    result.put("errMsg", "aliPay:ok");
                    function.success(result);
                } else {
                    result.put("errMsg", "aliPay:fail");
                    function.error(result);
                }
            }
        });
    }
}
