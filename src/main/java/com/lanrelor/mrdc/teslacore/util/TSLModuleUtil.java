/*
 * Shared helpers for native modules that answer calls through a TSLCallAdapterInterface. initParam
 * reads a required value from a JSON options object; when the object is null or the value is
 * empty, it reports an error map through invokeResult and returns null, so callers must stop on
 * null. invokeResult sends the result's map to success or error according to its flag, and drops
 * it when no adapter is given. requestPermission asks for runtime permissions with AndPermission,
 * picks a rationale dialog by a stored preference, and hands the outcome to the given listener.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;

/**
 * 公共使用的Util
 */
public class TSLModuleUtil {

    public static String initParam(JSONObject param, String methodFrom, String value, TSLCallAdapterInterface tslCallAdapterInterface) {
        HashMap<String, Object> resultMap = new HashMap<>();
        if (param == null) {
            resultMap.put("errMsg", methodFrom + ":fail " + "options is null");
            TSLModuleUtil.invokeResult(new TSLOperationResult(false, resultMap), tslCallAdapterInterface);
            return null;
        }
        String name = "TSLModuleUtil";
        // Logs the whole options object as a warning on every call.
        WXLogUtils.w(name, param.toJSONString());

        // 必传参数
        Object realValue = param.get(value);

        // A present value whose toString is empty counts as missing; any other value is returned
        // as its toString, so numbers come back as text.
        if (realValue == null || TextUtils.isEmpty(realValue.toString())) {
            // Example: methodFrom "upload" with value "url" absent gives errMsg "upload:fail
            // missing parameter url".
            resultMap.put("errMsg", methodFrom + ":fail " + "missing parameter " + value);
            TSLModuleUtil.invokeResult(new TSLOperationResult(false, resultMap), tslCallAdapterInterface);
            return null;
        }
        return realValue.toString();
    }

    public static void invokeResult(TSLOperationResult rs, TSLCallAdapterInterface tslCallAdapterInterface) {
        // rs must not be null; its map is passed on as is.
        if (rs.result) {
            if (tslCallAdapterInterface != null) {
                tslCallAdapterInterface.success(rs.map);
            }
        } else {
            if (tslCallAdapterInterface != null) {
                tslCallAdapterInterface.error(rs.map);
            }
        }
    }

    /**
     * 申请android6.0+的权限
     * @param context
     * @param permissions
     * @param listener
     */
    public static void requestPermission(final Context context, final String[] permissions, PermissionListener listener) {

        // The rationale listener runs when AndPermission decides an explanation is needed; the
        // given listener is attached through callback, and nothing is requested until start().
        AndPermission.with(context)
                .requestCode(20000)
                .permission(permissions)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {

                        /**
                         * 有权限设置入口时，提示用户去权限设置中打开权限；
                         * 否则显示权限说明对话框
                         */
                        if (SharedPreferencesUtil.getBoolean("HAS_PERMISSION_SETTING")) {

                            DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog's only button cancels the rationale, so the
                                    // request ends instead of being resumed.
                                    rationale.cancel();
                                }
                            };

                            // The permission text is placed before the fixed instruction sentence
                            // in the dialog message.
                            String permissionMessage = PermissionEntityUtils.getPermissionMessage(context, permissions);

                            AlertDialog
                                    .newBuilder(context)
                                    .setCancelable(false)
                                    .setTitle("权限已被拒绝")
                                    .setMessage(permissionMessage + "您需要在个人中心->权限设置中打开权限才可正常使用。")
                                    .setPositiveButton("好的", callback)
                                    .show();

                        } else {
                            /**
                             * 显示该权限的作用
                             */
                            AndPermission.rationaleDialog(context, rationale).show();
                        }

                    }
                })
                .callback(listener)
                .start();
    }
}
