/*
 * Serializable bean holding the fields of a WeChat prepay order, each a String with a plain getter
 * and setter and no validation. Being Serializable, it can travel in an Intent or Bundle extra.
 */
package com.obmerex.collect.yilianWebView.pay;

import java.io.Serializable;

/**
 * 微信预支付订单信息
 */
public class WX_App implements Serializable {
    private String appId;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * Kept as a String rather than a number, so whatever text is set is handed back unchanged.
     */
    private String timestamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
