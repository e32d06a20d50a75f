/*
 * Declares the phone and contact actions a host must supply; each takes an Android Context, and
 * none returns a value or takes a callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.mrdc.teslacore.util.ContactBean;

public interface TSLContactsAdapterInterface {

    void makePhoneCall(Context context, String phoneNumber);
    void addPhoneContact(Context context, String userName);
    void editContact(Context context, String userName);
    void sendSMS(Context context, String phoneNumber, String content);
    /**
     * The whole contact arrives as one ContactBean here, whereas the other methods pass only a
     * phone number or user name string.
     */
    void createConstant(Context context, ContactBean bean);
    void pickContact(Context context);
}
