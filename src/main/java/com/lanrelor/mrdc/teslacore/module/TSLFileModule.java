/*
 * Bridges Weex file calls to the file adapters held by TSLModuleAdapterManager. Each method wraps
 * the three JS callbacks in a TSLModuleAdapterCallBack that the adapter answers. Most methods
 * forward params untouched. getFileInfo first adds a package name resolved from the path. readFile
 * builds the File itself, resolving non-local paths through the instance's bundle URI rewriting,
 * before handing it to the file-system manager.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.teslacore.util.TSLUriUtil;

import java.io.File;

/**
 * 文件操作相关
 */

public class TSLFileModule extends WXModule {
    /**
     * saveFile
     */
    @JSMethod
    public void saveFile(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack adapterCallback = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        // params reaches the adapter as given, null included, and every reply comes from the
        // adapter through adapterCallback.
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().saveFile(mWXSDKInstance.getContext(), params, adapterCallback);
    }

    /**
     * getFileInfo
     */
    @JSMethod
    public void getFileInfo(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack adapterCallback = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        String functionName = "getFileInfo";
        final String filePath = TSLModuleUtil.initParam(params, functionName, "filePath", adapterCallback);
        if (filePath == null) {
            return;
        }
        // The path is rewritten by the instance as a bundle resource, and the package name is
        // taken from that rewritten Uri. The adapter still receives the original path.
        Uri realUri = mWXSDKInstance.rewriteUri(Uri.parse(filePath), "bundle");
        String packageNameByUri = TSLUriUtil.getPackageNameByUri(realUri);
        // params is modified in place: filePath keeps its original value and packageName is added,
        // so the adapter sees both.
        params.put("filePath", filePath);
        params.put("packageName", packageNameByUri);
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().getFileInfo(mWXSDKInstance.getContext(), params, adapterCallback);
    }

    /**
     * getSavedFileList
     */
    @JSMethod
    public void getSavedFileList(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack adapterCallback = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().getSavedFileList(mWXSDKInstance.getContext(), params, adapterCallback);
    }

    /**
     * getSavedFileInfo
     */
    @JSMethod
    public void getSavedFileInfo(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack adapterCallback = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().getSavedFileInfo(mWXSDKInstance.getContext(), params, adapterCallback);
    }

    /**
     * removeSavedFile
     */
    @JSMethod
    public void removeSavedFile(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack adapterCallback = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().removeSavedFile(mWXSDKInstance.getContext(), params, adapterCallback);
    }

    @JSMethod
    public void openDocument(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack adapterCallback = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().openDocument(mWXSDKInstance.getContext(), params, adapterCallback);
    }

    @JSMethod
    public void readFile(final JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack adapterCallback = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        // Null params or a missing filePath key ends with an error and no adapter call.
        if (params != null && params.containsKey("filePath")) {
            String filePath = params.getString("filePath");
            File file;
            // Local paths are checked first and used directly. After that, any path starting with
            // http, such as an https URL, is refused with a download-first error.
            if (TSLFileUtil.isLocalFile(filePath)) {
                file = new File(filePath);
            } else if (filePath.startsWith("http")) {
                adapterCallback.error("you must download file first");
                return;
            } else {
                // Any other path is rewritten as a bundle URI, and only its path part becomes the
                // File, so a scheme or query is dropped.
                Uri uri = Uri.parse(filePath);
                Uri realUri = mWXSDKInstance.rewriteUri(uri, "bundle");
                file = new File(realUri.getPath());
            }
            // The first argument is null; the File and the callback carry all the input.
            TSLModuleAdapterManager.getInstance().getTslFileSystemManagerInterface().readFile(null, file, adapterCallback);
        } else {
            adapterCallback.error("filePath can not be null");
        }
    }
}
