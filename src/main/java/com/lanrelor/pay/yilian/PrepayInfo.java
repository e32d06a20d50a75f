/*
 * Bean for a prepay response, carrying two order numbers, an Alipay order string, a WX_App object
 * and a code URL through plain getters and setters.
 */
package com.lanrelor.pay.yilian;

import java.io.Serializable;

/**
 * Serializing an instance also needs WX_App to be Serializable, since wx_app is not transient.
 */
public class PrepayInfo implements Serializable {
    private String business_no;
    private String zj_pay_no;
    private String ali_pay;
    private WX_App wx_app;
    private String code_url;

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
        // wx_app is printed through its own toString and wrapped in quotes like the strings; null
        // fields print as null.
        return "PrepayInfo{" +
                "business_no='" + business_no + '\'' +
                ", zj_pay_no='" + zj_pay_no + '\'' +
                ", ali_pay='" + ali_pay + '\'' +
                ", wx_app='" + wx_app + '\'' +
                ", code_url='" + code_url + '\'' +
                '}';
    }
}
