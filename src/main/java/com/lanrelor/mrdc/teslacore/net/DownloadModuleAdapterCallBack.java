/*
 * Adds the DownloadCallbackInterface progress hook to the request callback, so the network adapter
 * can drive uploads and downloads through one object. The result keys follow the type recorded in
 * getNetParams.
 */
package com.lanrelor.mrdc.teslacore.net;

import com.taobao.weex.bridge.JSCallback;

/**
 * 上传/下载的JS回调：结果同RequestModuleAdapterCallBack，下载结果为 {tempFilePath, statusCode, header}。
 * 进度不回传给JS。
 */
public class DownloadModuleAdapterCallBack extends RequestModuleAdapterCallBack implements DownloadCallbackInterface {

    public DownloadModuleAdapterCallBack(JSCallback successCallBack, JSCallback errorCallBack, JSCallback completeCallBack) {
        super(successCallBack, errorCallBack, completeCallBack);
    }

    @Override
    public void onProgress(int totalSize, int downSize, int percent) {
    }
}
