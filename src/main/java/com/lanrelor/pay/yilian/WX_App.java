package com.lanrelor.pay.yilian;

/**
 * 微信预支付订单信息，与 yilianWebView 的 WX_App 相同
 */
public class WX_App extends com.obmerex.collect.yilianWebView.pay.WX_App {
}
