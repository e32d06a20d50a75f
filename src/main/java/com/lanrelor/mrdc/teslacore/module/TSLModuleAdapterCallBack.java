/*
 * Adapters report through these four methods. Each method builds one map and passes it to
 * invokeCallBack together with the matching callback and the complete callback, so both receive
 * the same map object.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeGlobal;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

/**
 * Weex side of TSLCallAdapterInterface (the H5 twin is TSLH5NativeBrigeCallBackAdapter): a result
 * goes to the success or failure JS callback, then to the complete callback. A String result is
 * sent as {errMsg: msg}.
 */
public class TSLModuleAdapterCallBack implements TSLCallAdapterInterface {

    public JSCallback successCallBack;
    public JSCallback errorCallBack;
    public JSCallback completeCallBack;

    public TSLModuleAdapterCallBack(JSCallback successCallBack, JSCallback errorCallBack, JSCallback completeCallBack) {
        this.successCallBack = successCallBack;
        this.errorCallBack = errorCallBack;
        this.completeCallBack = completeCallBack;
    }

    /**
     * Without a complete callback, only the success or error callback fires.
     */
    public TSLModuleAdapterCallBack(JSCallback successCallBack, JSCallback errorCallBack) {
        this(successCallBack, errorCallBack, null);
    }

    @Override
    public void success(Map result) {
        invokeCallBack(result, successCallBack, completeCallBack);
    }

    @Override
    public void success(String msg) {
        JSONObject ret = new JSONObject();
        ret.put(TSLH5NativeBrigeGlobal.ERRMSG, msg);
        invokeCallBack(ret, successCallBack, completeCallBack);
    }

    @Override
    public void error(Map result) {
        invokeCallBack(result, errorCallBack, completeCallBack);
    }

    @Override
    public void error(String msg) {
        JSONObject ret = new JSONObject();
        ret.put(TSLH5NativeBrigeGlobal.ERRMSG, msg);
        invokeCallBack(ret, errorCallBack, completeCallBack);
    }

    /**
     * Callbacks run in argument order and null ones are skipped, so a missing success callback
     * still lets complete fire.
     */
    protected void invokeCallBack(Map map, JSCallback... callbacks) {
        for (JSCallback callback : callbacks) {
            if (callback == null)
                continue;
            callback.invoke(map);
        }
    }
}
