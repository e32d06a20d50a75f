/*
 * Integer codes that tell the two payment channels apart: Alipay is 1, WeChat Pay is 2.
 */
package com.obmerex.collect.yilianWebView.pay;

public class PayConstants {
    public static final int PAY_ALIPAY = 1; //支付宝支付标识
    public static final int PAY_WEIXINPAY = 2;//微信支付标识
}
