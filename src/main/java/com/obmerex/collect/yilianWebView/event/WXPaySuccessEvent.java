/*
 * Event object carrying a WeChat payment result code, fixed at construction and read-only
 * afterwards.
 */
package com.obmerex.collect.yilianWebView.event;

/**
 * 微信支付结果：0 成功，-1 失败，-2 取消
 */
public class WXPaySuccessEvent extends BaseEvent {
    private int errCode;

    public WXPaySuccessEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
