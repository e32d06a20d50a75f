/*
 * Reads a file for JavaScript by rewriting filePath as a bundle URI and passing a File built from
 * it to the file-system manager adapter, which replies through the wrapped callbacks.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

/**
 * 系统级别的文件管理
 */

public class TSLFileSystemManagerModule extends WXModule {
    @JSMethod
    public void readFile(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack adapterCallback = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        // Null params or a missing filePath key reports an error without reaching the adapter.
        // There is no local-file or http check here, so every path goes through the rewrite.
        if (params != null && params.containsKey("filePath")) {
            String filePath = params.getString("filePath");
            Uri uri = Uri.parse(filePath);
            Uri realUri = mWXSDKInstance.rewriteUri(uri, "bundle");
            File file = new File(realUri.toString());
            TSLModuleAdapterManager.getInstance().getTslFileSystemManagerInterface().readFile(null, file, adapterCallback);
        } else {
            adapterCallback.error("filePath is null");
        }
    }
}
