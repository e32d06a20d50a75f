/*
 * Receives the WeChat payment result intent and lets the WeChat SDK parse it back into onResp.
 * onResp posts the result code on EventBus and invokes the static success or fail callback held by
 * TslPayModule, then the activity closes itself.
 */
package com.lanrelor.drws_wlmqwjw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrelor.pay.TslPayModule;
import com.obmerex.collect.yilianWebView.event.WXPaySuccessEvent;
import com.obmerex.collect.yilianWebView.pay.weixinpay.WxPayUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：微信把结果交给 应用包名.wxapi.WXPayEntryActivity。
 * 0 成功，-1 失败，-2 取消；发出 WXPaySuccessEvent，并回调 TSLPay.pay 的 success/fail。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxPayUtil.WX_APP_ID);
        // handleIntent parses the intent and dispatches the request or response to this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when a running instance is reused for a new result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored, but the activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The event is posted for every pay result, including failures and cancels.
            EventBus.getDefault().post(new WXPaySuccessEvent(resp.errCode));
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // A null callback is skipped, so only the event goes out.
                if (TslPayModule.successCallback != null) {
                    TslPayModule.successCallback.invoke(resp.errCode);
                }
            } else if (TslPayModule.failCallback != null) {
                TslPayModule.failCallback.invoke(resp.errCode);
            }
        }
        finish();
    }
}
