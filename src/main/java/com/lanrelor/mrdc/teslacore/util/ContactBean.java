/*
 * Mutable holder with two String properties, each null until set; the setters and getters do no
 * checks or formatting.
 */
package com.lanrelor.mrdc.teslacore.util;

/**
 * A contact to create: name and mobile number.
 */
public class ContactBean {
    private String nickName;
    private String mobilePhoneNumber;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}
