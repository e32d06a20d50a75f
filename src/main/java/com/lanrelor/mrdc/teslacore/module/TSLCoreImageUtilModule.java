/*
 * Weex module for picking, previewing, inspecting and saving images. Each method wraps its three
 * JS callbacks in a TSLModuleAdapterCallBack and checks its required option. It then hands the
 * work to the image adapter from TSLModuleAdapterManager, which later reports success or failure
 * through that wrapper. previewImage is the one exception: it reports success itself, right after
 * starting the preview.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片相关，经图片适配器完成
 */
public class TSLCoreImageUtilModule extends WXModule {

    /**
     * options: count（默认9）, sizeType[], sourceType[], filePaths[]（已选图片）, compress（默认1）；
     * 结果为 {tempFilePaths}
     */
    @JSMethod
    public void chooseImage(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        // An absent count falls back to 9.
        int count = WXUtils.getNumberInt(options.getInteger("count"), 9);
        // The default of 1.0 leaves images as picked; the bundled adapter recompresses only for
        // ratios strictly between 0 and 1.
        float compress = options.containsKey("compress") ? options.getFloatValue("compress") : 1.0f;
        TSLModuleAdapterManager.getInstance().getTslImageAdapter().chooseImage(mWXSDKInstance.getContext(), count,
                list(options, "filePaths"), list(options, "sizeType"), list(options, "sourceType"), compress, callBack);
    }

    /**
     * options: urls[]（必传）, current, isLongPressSaveImage
     */
    @JSMethod
    public void previewImage(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        List<String> urls = list(options, "urls");
        // An absent key also gives an empty list and the same error.
        if (urls.isEmpty()) {
            callBack.error("previewImage:fail urls is null ");
            return;
        }
        String current = options.getString("current");
        // An absent current is passed on as an empty string.
        TSLModuleAdapterManager.getInstance().getTslImageAdapter().previewImage(mWXSDKInstance.getContext(),
                current == null ? "" : current, urls, options.getBooleanValue("isLongPressSaveImage"));
        // Success means only that the preview was started, not that any image loaded.
        callBack.success("previewImage:ok");
    }

    /**
     * options: src（本地路径或网络地址）；结果为 {width, height, path, type}
     */
    @JSMethod
    public void getImageInfo(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        String src = options.getString("src");
        // TextUtils.isEmpty rejects both null and an empty string.
        if (TextUtils.isEmpty(src)) {
            callBack.error("getImageInfo:fail missing parameter src");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTslImageAdapter().getImageInfo(mWXSDKInstance.getContext(), src, callBack);
    }

    /**
     * options: filePath（本地图片）
     */
    @JSMethod
    public void saveImageToPhotosAlbum(JSONObject options, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback);
        String filePath = options.getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            callBack.error("saveImageToPhotosAlbum:fail missing parameter filePath");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTslImageAdapter().saveImageToPhotosAlbum(mWXSDKInstance.getContext(), filePath, callBack);
    }

    /**
     * A missing key gives a new empty list. A present key is read as a JSON array and converted
     * element by element to strings.
     */
    private static List<String> list(JSONObject options, String key) {
        return options.containsKey(key) ? options.getJSONArray(key).toJavaList(String.class) : new ArrayList<String>();
    }
}
