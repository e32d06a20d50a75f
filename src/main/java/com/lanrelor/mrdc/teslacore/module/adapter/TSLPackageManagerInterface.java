/*
 * Declares package update and package state queries for a Weex instance, with options in a
 * fastjson JSONObject and results delivered through a TSLModuleAdapterCallBack.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;

public interface TSLPackageManagerInterface {
    void updatePackage(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
    void getPackageState(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack);
}
