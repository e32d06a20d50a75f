package com.lanrelor.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanrelor.pay.model.ALiPayResult;

import java.util.HashMap;

public class ALiPayUtils {
    public static String ALI_PAY = "https://mapi.alipay.com/gateway.do";
    public static final int SDK_PAY_FLAG = 1000;

    public static HashMap<String, String> aliPayValidMaps = new HashMap<>();

    /**
     * 判断是否为支付宝完成页面
     */
    public static Boolean aliPayValid() {
        for (String key : aliPayValidMaps.keySet()) {
            if (key.contains(ALI_PAY)) {
                aliPayValidMaps.remove(key);
                return true;
            }
        }
        return false;
    }

    static class PayHandler extends Handler {
        public PayFinishCallBack callBack;
        public PayHandler(PayFinishCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    ALiPayResult payResult = new ALiPayResult((String) msg.obj);
                    // Result mapping: "9000" gives 0 and "8000" gives 1. Any other status gives
                    // -1, including null, since TextUtils.equals accepts null. The memo is passed
                    // through in every case.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callBack.loadFinish(0,payResult.getMemo());
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        callBack.loadFinish(1,payResult.getMemo());
                    }else{
                        callBack.loadFinish(-1,payResult.getMemo());
                    }
                    // The result is the only message, so the worker thread's looper ends here.
                    getLooper().quit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * pay() blocks until the user leaves the Alipay screen, so it runs on a new thread. The
     * callback fires on that thread, not on the caller's.
     */
    public static void onLoadALiFinish(final Activity activity, final String payInfo,final PayFinishCallBack callBack) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;

                // The worker thread has no looper of its own, so one is prepared before PayHandler
                // is built. The message waits in the queue and is delivered once loop() starts;
                // PayHandler quits the looper after it, and the thread ends.
                Looper.prepare();
                PayHandler mHandler = new PayHandler(callBack);
                mHandler.sendMessage(msg);
                Looper.loop();
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
