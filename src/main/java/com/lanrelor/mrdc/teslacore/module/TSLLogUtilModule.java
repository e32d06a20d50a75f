/*
 * Forwards JavaScript log strings to the Android log under the tag jslog and drops null or empty
 * messages. Each method is not dispatched to the UI thread. i and v both write at info level,
 * while d, e and w write at debug, error and warning level.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class TSLLogUtilModule extends WXModule {

    @JSMethod(uiThread = false)
    public void i(String log) {
        if (TextUtils.isEmpty(log)) return;
        Log.i("jslog", log);
    }

    @JSMethod(uiThread = false)
    public void v(String log) {
        if (TextUtils.isEmpty(log)) return;
        Log.i("jslog", log);
    }

    @JSMethod(uiThread = false)
    public void d(String log) {
        if (TextUtils.isEmpty(log)) return;
        Log.d("jslog", log);
    }

    @JSMethod(uiThread = false)
    public void e(String log) {
        if (TextUtils.isEmpty(log)) return;
        Log.e("jslog", log);
    }

    @JSMethod(uiThread = false)
    public void w(String log) {
        if (TextUtils.isEmpty(log)) return;
        Log.w("jslog", log);
    }




}
