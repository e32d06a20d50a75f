/*
 * A Weex module, registered as TSLPay, that gives JavaScript two payment entry points. pay parses
 * a JSON string into a PGMethodModel and dispatches it through WebViewUtils and ZJPayUtils,
 * keeping its callbacks in static fields. aliHttpPay wraps its callbacks in a
 * TSLModuleAdapterCallBack and hands orderInfo to the Alipay SDK; the result comes back through
 * mHandler. Call init once before JavaScript uses the module.
 */
package com.lanrelor.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.pay.model.PGMethodModel;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TslPayModule extends WXModule {

    /**
     * Static, so whichever pay call ran last owns the callbacks that WebViewUtils invokes when an
     * Alipay payment finishes.
     */
    public static JSCallback successCallback;
    public static JSCallback failCallback;
    private TSLCallAdapterInterface tslCallAdapterInterface;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    H5PayResultModel result = (H5PayResultModel) msg.obj;
                    /**
                     * 返回参数按照业务约定，按需处理，一般多为轮询查询业务订单支付状态，以下仅供参考
                     */
                    result.getReturnUrl();
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Only result code "9000" counts as success; any other code, null included,
                    // goes to error.
                    if (TextUtils.equals(result.getResultCode(), "9000")) {
                        params.put("errMsg", "aliPay:ok");
                        tslCallAdapterInterface.success(params);
                    } else {
                        params.put("errMsg", "aliPay:fail");
                        tslCallAdapterInterface.error(params);
                    }
                    break;
            }
        }
    };

    public static void init() {
        try {
            WXSDKEngine.registerModule("TSLPay", TslPayModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        // Installs TSLAliPayAdapterIml and TSLWxPayAdapterIml in the shared manager, even when
        // registration threw.
        TSLModuleAdapterManager.getInstance().setTslAlipayAdapterInterface(new TSLAliPayAdapterIml())
                .setTslWxpayAdapterInterface(new TSLWxPayAdapterIml());
    }

    @JSMethod(uiThread = true)
    public void pay(String params, JSCallback successCallback,
            JSCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            // Malformed JSON is only logged, and neither callback is invoked.
            JSONObject jsonObject = new JSONObject(params);
            PGMethodModel pgMethodModel = new PGMethodModel(jsonObject);
            ZJPayUtils zjPayUtils = new ZJPayUtils(mWXSDKInstance.getContext());
            WebViewUtils.callPluginMethod(zjPayUtils, pgMethodModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝H5支付
     */
    @JSMethod(uiThread = true)
    public void aliHttpPay(com.alibaba.fastjson.JSONObject params,
            JSCallback mSuccessCallback, JSCallback mErrorCallback,
            JSCallback callback) {
        this.tslCallAdapterInterface = new TSLModuleAdapterCallBack(
                mSuccessCallback, mErrorCallback, callback);
        // A null params or empty orderInfo fails at once through mErrorCallback, without reaching
        // Alipay.
        if (params != null
                && !TextUtils.isEmpty(params.getString("orderInfo"))) {
            aliPay(mWXSDKInstance.getContext(), params.getString("orderInfo"));
        } else {
            mErrorCallback.invoke("aliPay:fail param is null");
        }
    }

    public void aliPay(final Context context, final String orderInfo) {

        // The context must be an Activity, or this cast throws ClassCastException.
        PayTask alipay = new PayTask((Activity) context);
        alipay.payInterceptorWithUrl(orderInfo, true, new H5PayCallback() {

            public void onPayResult(final H5PayResultModel result) {

                // Results with an empty return URL are dropped, so JavaScript hears nothing for
                // them.
                if (!TextUtils.isEmpty(result.getReturnUrl())) {

                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

        });
    }
}
