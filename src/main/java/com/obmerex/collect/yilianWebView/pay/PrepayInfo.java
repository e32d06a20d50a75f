/*
 * Serializable holder for the prepay data of one payment order: our own order number, the payment
 * platform's order number, and channel-specific data, namely an Alipay order string, a WX_App
 * object for WeChat app pay, or a QR code link for WeChat scan pay. Of these, WxPayUtil reads only
 * wx_app.
 */
package com.obmerex.collect.yilianWebView.pay;

import java.io.Serializable;

public class PrepayInfo implements Serializable {
    private String business_no; //我们这边生成的支付订单号
    private String zj_pay_no;   //支付平台的支付订单号
    private String ali_pay; //支付宝预支付订单信息
    private WX_App wx_app;  //微信预支付订单的信息
    private String code_url;    //微信扫码支付时的支付二维码链接

    public String getBusiness_no() {
        return business_no;
    }

    public void setBusiness_no(String business_no) {
        this.business_no = business_no;
    }

    public String getZj_pay_no() {
        return zj_pay_no;
    }

    public void setZj_pay_no(String zj_pay_no) {
        this.zj_pay_no = zj_pay_no;
    }

    public String getAli_pay() {
        return ali_pay;
    }

    public void setAli_pay(String ali_pay) {
        this.ali_pay = ali_pay;
    }

    public WX_App getWx_app() {
        return wx_app;
    }

    public void setWx_app(WX_App wx_app) {
        this.wx_app = wx_app;
    }

    public String getCode_url() {
        return code_url;
    }

    public void setCode_url(String code_url) {
        this.code_url = code_url;
    }

    @Override
    public String toString() {
        // wx_app is printed through its own toString inside quotes, and any null field prints as
        // null.
        return "PrepayInfo{" +
                "business_no='" + business_no + '\'' +
                ", zj_pay_no='" + zj_pay_no + '\'' +
                ", ali_pay='" + ali_pay + '\'' +
                ", wx_app='" + wx_app + '\'' +
                ", code_url='" + code_url + '\'' +
                '}';
    }
}
