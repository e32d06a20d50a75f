/*
 * Holds the WeChat payment fields that WeiXinPayUtils copies into a PayReq, either filled from
 * JSON or left null by the empty constructor.
 */
package com.lanrelor.pay.model;

import org.json.JSONObject;

public class WXPayModel {
    /*
        "prepayid":"wx2017033010242291fcfe0db70013231072",
        "timestamp":"1490840662",
        "appid":"YOUR_WX_APP_ID",
        "package":"Sign=WXPay",
        "noncestr":"1490840662",
        "partnerid":"YOUR_PARTNER_ID",
        "sign":"YOUR_SIGN"
     */
    public String prepayid;
    public String timestamp;
    public String appid;
    /**
     * Read from the JSON key "package", which cannot be a Java field name because it is a keyword.
     */
    public String wx_package;
    public String noncestr;
    public String partnerid;
    public String sign;

    public WXPayModel(){}
    /**
     * optString gives an empty string for absent keys, so no field is null after this constructor.
     */
    public WXPayModel(JSONObject json){
        this.prepayid = json.optString("prepayid");
        this.timestamp = json.optString("timestamp");
        this.appid = json.optString("appid");
        this.wx_package = json.optString("package");
        this.noncestr = json.optString("noncestr");
        this.partnerid = json.optString("partnerid");
        this.sign = json.optString("sign");
    }
}
