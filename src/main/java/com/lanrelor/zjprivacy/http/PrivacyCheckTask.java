/*
 * Performs one HTTP GET on a background thread and hands the body to an HttpCallBack on the main
 * thread. A non-empty body goes to onHttpSuccess. A non-OK status, an empty body or any exception
 * goes to onHttpFail.
 */
package com.lanrelor.zjprivacy.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanrelor.zjprivacy.PrivacyCheckUtils;
import com.lanrelor.zjprivacy.interfaces.HttpCallBack;

/**
 * 隐私协议检测请求
 *
 */
public class PrivacyCheckTask extends AsyncTask<String, Long, String> {
    private Context context;
    private HttpCallBack mCallBack;
    public PrivacyCheckTask(Context context, HttpCallBack callBack) {
        this.context = context;
        mCallBack = callBack;
    }

    @Override
    protected String doInBackground(String... param) {
        String response = null;
        try {
            HttpRequest request = HttpRequest.get(param[0]);
            // Logging follows PrivacyCheckUtils.IS_LOG, the value set by its last checkPrivacy
            // call, even for requests started from other classes.
            if(PrivacyCheckUtils.IS_LOG) {
                Log.d("HttpClient", "PrivacyCheckTask request : " + param[0]);
            }
            // The body is read only for an OK status. Any other status leaves response null, which
            // onPostExecute treats as a failure.
            if (request.ok()) {
                response = request.ignoreCloseExceptions(true).body();
            }
            if(PrivacyCheckUtils.IS_LOG) {
                Log.d("HttpClient", "PrivacyCheckTask response : " + response);
            }
        } catch (HttpRequest.HttpRequestException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!TextUtils.isEmpty(result)) {
            mCallBack.onHttpSuccess(result);
        } else {
            mCallBack.onHttpFail();
        }
    }
}
