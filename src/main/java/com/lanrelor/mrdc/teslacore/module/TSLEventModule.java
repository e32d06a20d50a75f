/*
 * Lets JavaScript open a URL through the navigator adapter, ignoring null or empty strings and
 * passing no extra data.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * 自定义事件
 */

public class TSLEventModule extends WXModule {
    @JSMethod
    public void openURL(String url) {
        if (TextUtils.isEmpty(url)) return;
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().jumpActivity(mWXSDKInstance, url, null);
    }
}
