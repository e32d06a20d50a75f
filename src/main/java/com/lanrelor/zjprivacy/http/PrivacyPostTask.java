/*
 * Posts the acceptance of a privacy agreement as a form, off the main thread, and reports the
 * outcome to an optional callback. doInBackground builds the form from the execute arguments and
 * the device's ANDROID_ID. onPostExecute then runs on the main thread and turns the response body
 * into success or failure.
 */
package com.lanrelor.zjprivacy.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanrelor.zjprivacy.PrivacyCheckUtils;
import com.lanrelor.zjprivacy.interfaces.HttpCallBack;
import com.lanrelor.zjprivacy.utils.UdidUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 同意隐私协议的记录请求
 * 参数：记录地址, appid, 隐私协议id；以表单提交 appid、privacyAgreementId 及设备标识 udid
 */
public class PrivacyPostTask extends AsyncTask<String, Long, String> {
    private Context context;
    private HttpCallBack mCallBack;

    public PrivacyPostTask(Context context, HttpCallBack callBack) {
        this.context = context;
        mCallBack = callBack;
    }

    @Override
    protected String doInBackground(String... param) {
        // Stays null unless the response is OK, so a non-200 status, a thrown exception or fewer
        // than three execute arguments all end in onHttpFail.
        String response = null;
        try {
            Map<String, String> form = new HashMap<>();
            form.put("appid", param[1]);
            form.put("privacyAgreementId", param[2]);
            form.put("udid", UdidUtil.getUdid(context));
            HttpRequest request = HttpRequest.post(param[0]).form(form);
            if (request.ok()) {
                // The body is read only after ok() confirms status 200; errors on closing the
                // stream are ignored so they cannot lose a body already read.
                response = request.ignoreCloseExceptions(true).body();
            }
            if (PrivacyCheckUtils.IS_LOG) {
                Log.d("HttpClient", "PrivacyPostTask " + param[0] + " response : " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mCallBack == null) return;
        // An empty body counts as failure, the same as null.
        if (!TextUtils.isEmpty(result)) {
            mCallBack.onHttpSuccess(result);
        } else {
            mCallBack.onHttpFail();
        }
    }
}
