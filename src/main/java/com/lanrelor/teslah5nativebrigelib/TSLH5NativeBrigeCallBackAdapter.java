/*
 * Turns the outcome of a bridge call into invocations of the page's callbacks. call() creates one
 * adapter per request and fills its three fields from the request's success, fail and complete
 * keys. The target method then reports through success or error. Each outcome fires its own
 * callback and then complete, with the same payload.
 */
package com.lanrelor.teslah5nativebrigelib;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class TSLH5NativeBrigeCallBackAdapter implements TSLCallAdapterInterface {

    /**
     * Any of these may be null when the page passed no matching key; invokeCallBack skips nulls.
     */
    public TSLH5NativeBrigeCallBack successCallBack;
    public TSLH5NativeBrigeCallBack errorCallBack;
    public TSLH5NativeBrigeCallBack completeCallBack;

    public TSLH5NativeBrigeCallBackAdapter(TSLH5NativeBrigeCallBack successCallBack,
                                           TSLH5NativeBrigeCallBack errorCallBack,
                                           TSLH5NativeBrigeCallBack completeCallBack) {
        this.successCallBack = successCallBack;
        this.errorCallBack = errorCallBack;
        this.completeCallBack = completeCallBack;
    }


    /**
     * Used by call(), which assigns the fields afterwards in initCallBack.
     */
    public TSLH5NativeBrigeCallBackAdapter() {
    }

    @Override
    public void success(Map result) {
        invokeCallBack(result, successCallBack, completeCallBack);
    }

    /**
     * A plain message is wrapped as {"errMsg": msg} so the page always receives an object.
     */
    @Override
    public void success(String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(TSLH5NativeBrigeGlobal.ERRMSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeCallBack(ret, successCallBack, completeCallBack);
    }

    @Override
    public void error(Map result) {
        invokeCallBack(result, errorCallBack, completeCallBack);
    }

    @Override
    public void error(String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(TSLH5NativeBrigeGlobal.ERRMSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeCallBack(ret, errorCallBack, completeCallBack);
    }


    /**
     * Callbacks fire in argument order, so success or fail runs before complete. Each call uses
     * invoke, which removes that page function after its first call.
     */
    protected void invokeCallBack(Map data, TSLH5NativeBrigeCallBack... callBacks) {
        for (TSLH5NativeBrigeCallBack callBack : callBacks) {
            if (callBack == null)
                continue;
            callBack.invoke(data);
        }
    }
}
