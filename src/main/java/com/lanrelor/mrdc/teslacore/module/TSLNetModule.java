/*
 * Weex module for HTTP requests, file transfers, network type and cancelling. For request,
 * downloadFile and uploadFile, the callback wrapper builds NetParams from the JS options. A null
 * result is treated as a missing required option. Otherwise the params and the wrapper go to the
 * network adapter from TSLModuleAdapterManager, which replies through the wrapper.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNetAdapterInterface;
import com.lanrelor.mrdc.teslacore.net.DownloadModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.net.RequestModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

/**
 * 网络请求相关，经网络适配器发出
 */
public class TSLNetModule extends WXModule {

    /**
     * request: GET 走 get；其他方法按 dataType 走 postJson（json）或 postForm
     */
    @JSMethod
    public void request(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        RequestModuleAdapterCallBack callBack = new RequestModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        // getNetParams returns null when a required option is missing; the error text here assumes
        // that option was url.
        NetParams params = callBack.getNetParams(options, RequestModuleAdapterCallBack.Type.request);
        if (params == null) {
            callBack.error("request:fail missing parameter url");
            return;
        }
        TSLNetAdapterInterface adapter = TSLModuleAdapterManager.getInstance().getTSLNetAdapter();
        // The method is compared case-sensitively, exactly as NetParams returns it, while dataType
        // is matched ignoring case. POST with dataType JSON goes to postJson; POST with dataType
        // text goes to postForm.
        if ("GET".equals(params.getMethod())) {
            adapter.get(params, callBack);
        } else if ("json".equalsIgnoreCase(params.getDataType())) {
            adapter.postJson(params, callBack);
        } else {
            adapter.postForm(params, callBack);
        }
    }

    /**
     * downloadFile: 未给filePath时存入缓存目录，文件名取url最后一段
     */
    @JSMethod
    public void downloadFile(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        DownloadModuleAdapterCallBack callBack = new DownloadModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        NetParams params = callBack.getNetParams(options, RequestModuleAdapterCallBack.Type.download);
        if (params == null) {
            callBack.error("downloadFile:fail missing parameter url");
            return;
        }
        // An empty filePath is filled in before the adapter sees it.
        if (params.getFilePath().isEmpty()) {
            String url = params.getUrl();
            params.setFilePath(new File(TSLFileUtil.getCacheRootPath(), url.substring(url.lastIndexOf("/") + 1)).getAbsolutePath());
        }
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().download(params, callBack);
    }

    @JSMethod
    public void uploadFile(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        // Uploads reuse the download wrapper; only the Type passed to getNetParams differs.
        DownloadModuleAdapterCallBack callBack = new DownloadModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        NetParams params = callBack.getNetParams(options, RequestModuleAdapterCallBack.Type.upload);
        if (params == null) {
            callBack.error("uploadFile:fail missing parameter url or filePath");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().upload(params, callBack);
    }

    /**
     * networkType: 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 6 未知
     */
    @JSMethod
    public void getNetworkType(JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        JSONObject result = new JSONObject();
        result.put("networkType", TSLModuleAdapterManager.getInstance().getTSLNetAdapter().networkType(mWXSDKInstance.getContext()));
        result.put("errMsg", "getNetworkType:ok");
        // The map built here goes out as is, so the reply carries both networkType and errMsg.
        callBack.success(result);
    }

    /**
     * 按url取消请求，被取消的请求以 "fail abort" 结束
     */
    @JSMethod
    public void abort(JSONObject options) {
        // Returns nothing to JS; the adapter cancels whatever request matches this url.
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().abort(options.getString("url"));
    }
}
