/*
 * Exposes contact and telephony actions to Weex JavaScript. Each method wraps its three JS
 * callbacks in a TSLModuleAdapterCallBack and hands the work to the contacts adapter held by
 * TSLModuleAdapterManager. makePhoneCall and sendSMS report success as soon as the adapter call
 * returns. createConstant, addPhoneContact, editContact and pickContact first request contact read
 * and write permission and report their outcome later. Those four store their callbacks in a
 * shared field, and onActivityResult answers through that field by matching the request code, so
 * only the most recently stored callbacks receive a result.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.util.ContactBean;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.yanzhenjie.permission.PermissionListener;

import java.util.HashMap;
import java.util.List;

public class TSLContactsModule extends WXModule {

    /**
     * Request codes that onActivityResult switches on; a result whose code matches none of these
     * four goes only to the superclass and gets no JS callback.
     */
    public static final int PICK_CONTACT = 0;
    public static final int CREATE_CONTACT = 99;
    public static final int ADD_CONTACT = 909;
    public static final int EDIT_CONTACT = 990;
    /**
     * Holds the callbacks of the latest permission-gated call, and each of the four such methods
     * overwrites it. A second call made before the first result arrives therefore receives that
     * pending result.
     */
    private TSLModuleAdapterCallBack tslModuleAdapterCallBack;

    @JSMethod
    public void makePhoneCall(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        // A local wrapper is used here, so the shared field and any pending picker result are left
        // untouched.
        TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        String functionName = "makePhoneCall";
        // A null from initParam ends the method here; any failure report is left to initParam,
        // which is given the callback.
        final String phoneNumber = TSLModuleUtil.initParam(params, functionName, "phoneNumber", tslModuleAdapterCallBack);
        if (phoneNumber == null) {
            return;
        }

        TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().makePhoneCall(mWXSDKInstance.getContext(), phoneNumber);
        // The ok message is built from functionName, giving "makePhoneCall:ok", and is sent
        // without waiting for any activity result.
        tslModuleAdapterCallBack.success(functionName + ":ok");

    }

    /**
     * Needs both phoneNumber and sms_body, and a null for either one ends the call before the
     * adapter is reached.
     */
    @JSMethod
    public void sendSMS(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);

        String functionName = "sendSMS";
        String phoneNumber = TSLModuleUtil.initParam(params, functionName, "phoneNumber", tslModuleAdapterCallBack);
        if (phoneNumber == null) {
            return;
        }
        // The message text is read from the JS key sms_body, and only after the number has passed.
        final String content = TSLModuleUtil.initParam(params, functionName, "sms_body", tslModuleAdapterCallBack);
        if (content == null) {
            return;
        }

        TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().sendSMS(mWXSDKInstance.getContext(), phoneNumber, content);
        // Reports "sendSMS:ok" once the adapter call returns.
        tslModuleAdapterCallBack.success(functionName + ":ok");
    }

    /**
     * After permission is granted, passes mobilePhoneNumber and nickName to the adapter. The
     * "createConstant:ok" or canceled report comes from the CREATE_CONTACT case of
     * onActivityResult.
     */
    @JSMethod
    public void createConstant(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        // Stored before the permission request so that both the listener below and
        // onActivityResult can reach it.
        this.tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {

                // Parameters are read only after the grant, so a denial reports the permission
                // failure even when the parameters are missing.
                String functionName = "createConstant";
                String mobilePhoneNumber = TSLModuleUtil.initParam(params, functionName, "mobilePhoneNumber", tslModuleAdapterCallBack);
                if (mobilePhoneNumber == null) {
                    return;
                }
                String nickName = TSLModuleUtil.initParam(params, functionName, "nickName", tslModuleAdapterCallBack);
                if (nickName == null) {
                    return;
                }
                ContactBean contactBean = new ContactBean();
                contactBean.setMobilePhoneNumber(mobilePhoneNumber);
                contactBean.setNickName(nickName);
                // No success is reported here; it waits for the activity result.
                TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().createConstant(mWXSDKInstance.getContext(), contactBean);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // The error goes through the field, not a local copy, so it reaches whatever
                // callbacks the last call stored.
                tslModuleAdapterCallBack.error("createConstant:fail request Permission failed");
            }
        };
        // Both READ_CONTACTS and WRITE_CONTACTS are requested; onSucceed does the work and
        // onFailed reports the denial.
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissions, listener);
    }

    /**
     * Needs only mobilePhoneNumber. Its activity result is reported under ADD_CONTACT with the
     * message prefix addContact, not addPhoneContact.
     */
    @JSMethod
    public void addPhoneContact(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        this.tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                String functionName = "addPhoneContact";
                String mobilePhoneNumber = TSLModuleUtil.initParam(params, functionName, "mobilePhoneNumber", tslModuleAdapterCallBack);
                if (mobilePhoneNumber == null) {
                    return;
                }
                TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().addPhoneContact(mWXSDKInstance.getContext(), mobilePhoneNumber);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("addPhoneContact:fail request Permission failed");
            }
        };
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissions, listener);
    }

    /**
     * Passes contactId to the adapter's editContact after permission is granted; the result is
     * reported under EDIT_CONTACT.
     */
    @JSMethod
    public void editContact(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        this.tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                String functionName = "editContact";
                String contactId = TSLModuleUtil.initParam(params, functionName, "contactId", tslModuleAdapterCallBack);
                if (contactId == null) {
                    return;
                }
                TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().editContact(mWXSDKInstance.getContext(), contactId);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("editContact:fail request Permission failed");
            }
        };
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissions, listener);
    }

    /**
     * Lets the user pick a contact; the result arrives in onActivityResult
     */
    @JSMethod
    public void pickContact(JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        // Takes no params, so a granted permission leads straight to the adapter's pickContact.
        this.tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().pickContact(mWXSDKInstance.getContext());
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("pickContact:fail request Permission failed");

            }
        };
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissions, listener);
    }

    /**
     * Turns activity results into JS callbacks. For each known code, RESULT_OK gives a success and
     * RESULT_CANCELED gives an error; any other result code gives no callback at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned Uri is queried for all columns of the chosen contact row.
                    Uri contactData = data.getData();
                    Cursor cursor = ((Activity) mWXSDKInstance.getContext()).managedQuery(contactData, null, null, null, null);
                    // An empty cursor ends the case without any success or error callback.
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String num = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // HAS_PHONE_NUMBER is read as text and compared with "1"; any other value
                        // skips the phone lookup and leaves number null.
                        boolean hasNumber = num.equalsIgnoreCase("1");
                        String number = null;
                        if (hasNumber) {
                            // 获取联系人号码
                            Cursor phones = mWXSDKInstance.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            // Every phone row of the contact is visited and each one overwrites
                            // number. A contact with two stored numbers therefore returns the
                            // second row's number.
                            while (phones.moveToNext()) {
                                number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            // The phone cursor is closed here. The first cursor came from
                            // managedQuery, which ties its lifecycle to the Activity.
                            phones.close();
                        }
                        // The result map holds nickName, mobilePhoneNumber (an empty string when
                        // no number was found), contactId and errMsg "pickContact:ok".
                        HashMap<String, Object> contactMap = new HashMap<String, Object>();
                        contactMap.put("nickName", name);
                        contactMap.put("mobilePhoneNumber", number == null ? "" : number);
                        contactMap.put("contactId", id);
                        contactMap.put("errMsg", "pickContact:ok");
                        tslModuleAdapterCallBack.success(contactMap);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    tslModuleAdapterCallBack.error("pickContact:fail canceled");
                }
                break;
            case CREATE_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    // Relies on data carrying a Uri. Its encoded path is only written to the debug
                    // log, and JS receives just the message.
                    String content = data.getData().getEncodedPath();
                    WXLogUtils.d(content);
                    tslModuleAdapterCallBack.success("createConstant:ok");
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    tslModuleAdapterCallBack.error("createConstant:fail canceled");
                }
                break;
            case ADD_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    String content = data.getData().getEncodedPath();
                    WXLogUtils.d(content);
                    tslModuleAdapterCallBack.success("addContact:ok");
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    tslModuleAdapterCallBack.error("addContact:fail canceled");
                }
                break;
            // Handled like CREATE_CONTACT, but with editContact messages.
            case EDIT_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    String content = data.getData().getEncodedPath();
                    WXLogUtils.d(content);
                    tslModuleAdapterCallBack.success("editContact:ok");
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    tslModuleAdapterCallBack.error("editContact:fail canceled");
                }
                break;
        }
    }
}
