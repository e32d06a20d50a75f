/*
 * Integer codes telling Alipay and WeChat payment types apart.
 */
package com.lanrelor.pay.yilian;

public class PayConstants {
    /**
     * 支付类型
     */
    public static final int PAY_ALIPAY = 1;//支付宝
    public static final int PAY_WEIXINPAY = 2;//微信
}
