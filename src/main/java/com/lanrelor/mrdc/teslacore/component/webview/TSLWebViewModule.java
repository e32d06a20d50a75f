/*
 * Weex module that runs on the UI thread, looks up a tsl-web component by ref, and hands it a
 * back, forward or reload action constant through setAction.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

/**
 * tsl-webview 模块：按 ref 找到页面上的 tsl-web 组件，执行后退、前进、刷新
 */
public class TSLWebViewModule extends WXModule {

    @JSMethod(uiThread = true)
    public void goBack(String ref) {
        action(TSLWeb.GO_BACK, ref);
    }

    @JSMethod(uiThread = true)
    public void goForward(String ref) {
        action(TSLWeb.GO_FORWARD, ref);
    }

    @JSMethod(uiThread = true)
    public void reload(String ref) {
        action(TSLWeb.RELOAD, ref);
    }

    private void action(String action, String ref) {
        WXComponent webComponent = findComponent(ref);
        // A ref that resolves to nothing, or to another component type, is ignored, and nothing
        // reports it to JS.
        if (webComponent instanceof TSLWeb) {
            ((TSLWeb) webComponent).setAction(action);
        }
    }
}
