package com.lanrelor.mrdc.teslacore.adapter;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.utils.WXLogUtils;

/**
 * Receives the JavaScript exceptions Weex reports and writes each non-null one to the debug log
 * through its toString.
 */
public class JSExceptionAdapter implements IWXJSExceptionAdapter {

    @Override
    public void onJSException(WXJSExceptionInfo exception) {
        if(exception!=null){
            WXLogUtils.d(exception.toString());
        }
    }
}
