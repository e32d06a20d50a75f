/*
 * Builds one intent per request. Dialing and SMS go through start, which works from any context.
 * The contact screens go through startForResult, which needs the Activity that will receive
 * onActivityResult.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanrelor.mrdc.teslacore.module.TSLContactsModule;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLContactsAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.ContactBean;

/**
 * Hands each request to the system dialer, SMS and contacts apps. The contact screens are started
 * for a result with TSLContactsModule's request codes; the module reads the result in
 * onActivityResult.
 */
public class TSLContactsAdapterIml implements TSLContactsAdapterInterface {

    @Override
    public void makePhoneCall(Context context, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    @Override
    public void addPhoneContact(Context context, String userName) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // The userName value is inserted as the contact's phone field.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, userName);
        startForResult(context, intent, TSLContactsModule.ADD_CONTACT);
    }

    @Override
    public void editContact(Context context, String userName) {
        Intent intent = new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(userName)));
        startForResult(context, intent, TSLContactsModule.EDIT_CONTACT);
    }

    @Override
    public void sendSMS(Context context, String phoneNumber, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        // sms_body pre-fills the message text.
        intent.putExtra("sms_body", content);
        start(context, intent);
    }

    @Override
    public void createConstant(Context context, ContactBean bean) {
        // The name and phone come from the bean's nickName and mobilePhoneNumber.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, bean.getNickName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, bean.getMobilePhoneNumber());
        startForResult(context, intent, TSLContactsModule.CREATE_CONTACT);
    }

    @Override
    public void pickContact(Context context) {
        startForResult(context, new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), TSLContactsModule.PICK_CONTACT);
    }

    private void start(Context context, Intent intent) {
        // Outside an activity, starting a screen needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity; any other context fails the cast with ClassCastException.
     */
    private void startForResult(Context context, Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
