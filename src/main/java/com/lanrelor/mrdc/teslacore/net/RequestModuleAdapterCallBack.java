/*
 * Serves one JS network call. The module first calls getNetParams, which validates options, fills
 * defaults and records the call type. The network adapter then calls onSuccess or onFail, which
 * build the result map and pass it to the inherited success or error callbacks. The recorded type
 * decides both the errMsg prefix and whether the body is returned as data or tempFilePath.
 */
package com.lanrelor.mrdc.teslacore.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * 网络请求的JS回调：把JS参数转成NetParams，把网络适配器的结果转成
 * {data, statusCode, header, errMsg}。
 */
public class RequestModuleAdapterCallBack extends TSLModuleAdapterCallBack implements RequestCallbackInterface {

    public enum Type {
        request, upload, download
    }

    protected Type type = Type.request;

    public RequestModuleAdapterCallBack(JSCallback successCallBack, JSCallback errorCallBack, JSCallback completeCallBack) {
        super(successCallBack, errorCallBack, completeCallBack);
    }

    /**
     * options: url（必传）, method, header, data, dataType（默认json）, responseType, timeout（秒）；
     * upload 另需 filePath、name、formData，download 可带 filePath。
     * @return 参数不全时返回null
     */
    public NetParams getNetParams(JSONObject options, Type type) {
        // Set before validation, so methodName reflects the call even when null is returned.
        this.type = type;
        if (options == null || TextUtils.isEmpty(options.getString("url"))) {
            return null;
        }
        NetParams params = new NetParams();
        params.setUrl(options.getString("url"));
        String method = options.getString("method");
        // Example: an upload with no method gives POST, and "put" on a request gives PUT.
        params.setMethod(TextUtils.isEmpty(method) ? (type == Type.upload ? "POST" : "GET") : method.toUpperCase());
        if (options.getJSONObject("header") != null) {
            params.setHeaders(options.getJSONObject("header"));
        }
        Object data = options.get("data");
        // A map body is kept both as form fields and, below, as its JSON text; for example, data
        // {a:1} yields formData {a:1} plus the JSON text of that map, while a string body passes
        // through unchanged.
        if (data instanceof Map) {
            params.setFormData((Map<String, Object>) data);
        }
        if (data != null) {
            params.setData(data instanceof String ? (String) data : JSON.toJSONString(data));
        }
        String dataType = options.getString("dataType");
        params.setDataType(TextUtils.isEmpty(dataType) ? "json" : dataType);
        String responseType = options.getString("responseType");
        params.setResponseType(TextUtils.isEmpty(responseType) ? "text" : responseType);
        // A timeout is set only when the key is present; otherwise none is set here.
        if (options.containsKey("timeout")) {
            params.setTimeout(options.getLongValue("timeout"));
        }
        if (type == Type.upload) {
            if (TextUtils.isEmpty(options.getString("filePath"))) {
                return null;
            }
            params.setName(TextUtils.isEmpty(options.getString("name")) ? "file" : options.getString("name"));
            // Replaces any form fields taken from a map in data above, so an upload carries only
            // formData.
            params.setFormData(options.getJSONObject("formData") != null ? options.getJSONObject("formData") : new HashMap<String, Object>());
        }
        if (options.getString("filePath") != null) {
            params.setFilePath(options.getString("filePath"));
        }
        return params;
    }

    protected String methodName() {
        // Gives request, uploadFile or downloadFile.
        return type == Type.request ? "request" : type.name() + "File";
    }

    @Override
    public void onSuccess(String msg, int code, Headers headers) {
        Map<String, Object> result = result(code, headers);
        result.put(type == Type.download ? "tempFilePath" : "data", msg);
        result.put("errMsg", methodName() + ":ok");
        success(result);
    }

    @Override
    public void onFail(String msg, int code, Headers headers) {
        Map<String, Object> result = result(code, headers);
        // For example, a failed upload with message timeout reports uploadFile:fail timeout.
        result.put("errMsg", methodName() + ":fail " + msg);
        error(result);
    }

    private static Map<String, Object> result(int code, Headers headers) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> header = new HashMap<>();
        // OkHttp's get returns the last value for a name, so repeated headers collapse to one
        // entry; headers must be non-null.
        for (String name : headers.names()) {
            header.put(name, headers.get(name));
        }
        result.put("statusCode", code);
        result.put("header", header);
        return result;
    }
}
