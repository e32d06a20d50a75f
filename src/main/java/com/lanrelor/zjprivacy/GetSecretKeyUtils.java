/*
 * Fetches the secret key response with a GET and forwards it to the caller's callback. A non-OK
 * status, an empty body or an exception reaches the caller as onHttpFail.
 */
package com.lanrelor.zjprivacy;

import android.content.Context;

import com.lanrelor.zjprivacy.http.PrivacyCheckTask;
import com.lanrelor.zjprivacy.interfaces.HttpCallBack;

/**
 * 用于获取加解密秘钥
 */

public class GetSecretKeyUtils {

    public static void getSecretKey(Context context,String url,final HttpCallBack callBack){
        new PrivacyCheckTask(context, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                callBack.onHttpSuccess(result);
            }

            @Override
            public void onHttpFail() {
                callBack.onHttpFail();
            }
        }).execute(url);
    }

}
