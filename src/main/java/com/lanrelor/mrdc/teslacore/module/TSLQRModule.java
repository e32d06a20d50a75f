/*
 * Weex module for generating QR codes, scanning with the camera and decoding a QR image file. Each
 * method wraps its JS callbacks in a TSLModuleAdapterCallBack and validates its required option.
 * It then passes the work to the QR adapter from TSLModuleAdapterManager, which reports the result
 * through that wrapper.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 二维码：生成、扫码、解析图片，经二维码适配器完成
 */
public class TSLQRModule extends WXModule {

    /**
     * options: text（必传）, width/height（默认200）, colorFg（默认#000000）, colorBg（默认#FFFFFF）；
     * 结果为 {tempFilePath}
     */
    @JSMethod
    public void generateQR(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        String text = options.getString("text");
        if (TextUtils.isEmpty(text)) {
            callBack.error("generateQR:fail missing parameter text");
            return;
        }
        // Width and height stay strings, defaulting to 200 only when the key is absent.
        String width = options.containsKey("width") ? options.getString("width") : "200";
        String height = options.containsKey("height") ? options.getString("height") : "200";
        try {
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a named colour, and
            // throws IllegalArgumentException for anything else.
            int colorFg = Color.parseColor(options.containsKey("colorFg") ? options.getString("colorFg") : "#000000");
            int colorBg = Color.parseColor(options.containsKey("colorBg") ? options.getString("colorBg") : "#FFFFFF");
            TSLModuleAdapterManager.getInstance().getTslqrAdapterInterface().generateQR(mWXSDKInstance.getContext(),
                    text, width, height, colorFg, colorBg, callBack);
        } catch (IllegalArgumentException e) {
            // Because the adapter's generateQR call sits inside the try, this catch also covers an
            // IllegalArgumentException thrown from there.
            callBack.error("generateQR:fail " + e.getMessage());
        }
    }

    /**
     * 结果为 {result, scanType}
     */
    @JSMethod
    public void scanCode(JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        // Takes no options; scanning starts at once with the instance context.
        TSLModuleAdapterManager.getInstance().getTslqrAdapterInterface().scanCode(mWXSDKInstance.getContext(), callBack);
    }

    /**
     * options: filePath（二维码图片）；结果为 {result, scanType}
     */
    @JSMethod
    public void decScan(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        String filePath = options.getString("filePath");
        // Null and empty paths are rejected before they reach the adapter.
        if (TextUtils.isEmpty(filePath)) {
            callBack.error("decScan:fail missing parameter filePath");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTslqrAdapterInterface().decScan(mWXSDKInstance.getContext(), filePath, callBack);
    }
}
