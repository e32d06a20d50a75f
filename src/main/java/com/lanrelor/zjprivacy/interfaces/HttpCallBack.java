/*
 * Callback pair through which PrivacyCheckTask reports a GET result.
 */
package com.lanrelor.zjprivacy.interfaces;

public interface HttpCallBack {
    void onHttpSuccess(String result);
    void onHttpFail();
}
