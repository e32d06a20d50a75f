/*
 * Starts an Alipay payment on a background thread and posts the SDK's result map to a Handler
 * supplied by the caller, as a message with what set to 1. A private handler shows how such a
 * message is unpacked into a PayResult and its status read.
 */
package com.lanrelor.pay.yilian.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPayUtils {


    //支付宝支付
    public static void alipay(final Activity activity, final String orderInfo,final Handler handler) {
        // payV2 blocks until the user leaves the Alipay screen, so it runs off the calling thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("LogUtil", "支付宝支付结果:" + result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // The caller's handler receives msg.obj as a Map of strings; handler must not be
                // null, or the worker thread throws here.
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
