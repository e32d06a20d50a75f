/*
 * Gives adapter implementations one base class. Its protected helpers pass parameter lookup,
 * runtime permission requests and result delivery on to TSLModuleUtil, so subclasses call these
 * helpers rather than the utility directly.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.yanzhenjie.permission.PermissionListener;

public class TSLAdapterIml {
    /**
     * Built from TSLAdapterIml.class, so every subclass that logs with TAG uses the same tag,
     * "TSL-TSLAdapterIml".
     */
    final public static String TAG = "TSL-" + TSLAdapterIml.class.getSimpleName();

    protected Object initParam(JSONObject param, String methodName, String key, TSLCallAdapterInterface adapterInterface) {
        return TSLModuleUtil.initParam(param, methodName, key, adapterInterface);
    }

    protected void requestPermission(Context context, String[] permissions, PermissionListener permissionListener) {
        TSLModuleUtil.requestPermission(context, permissions, permissionListener);
    }

    protected void invokeResult(TSLOperationResult operationResult, TSLCallAdapterInterface adapterInterface) {
        TSLModuleUtil.invokeResult(operationResult, adapterInterface);
    }
}
