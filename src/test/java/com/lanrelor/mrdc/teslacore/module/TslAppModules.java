package com.lanrelor.mrdc.teslacore.module;

import android.content.Context;

import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLImageAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLQRAdapterIml;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test support: the registrations and adapters of TeslaManager.init, and a recording JSCallback. */
class TslAppModules {

    /** What TeslaManager.init does for these modules: register them and set the default adapters. */
    static void init() throws Exception {
        WXSDKEngine.registerModule("tsl-net", TSLNetModule.class);
        WXSDKEngine.registerModule("tsl-image", TSLCoreImageUtilModule.class);
        WXSDKEngine.registerModule("tsl-qrcode", TSLQRModule.class);
        WXSDKEngine.registerModule("tsl-utility", TSLUtilityModule.class);
        TSLModuleAdapterManager.getInstance().setTSLNetAdapter(new TSLNetAdapterIml()).setTslImageAdapter(new TSLImageAdapterIml()).setTslqrAdapterInterface(new TSLQRAdapterIml());
    }

    /** The module registered under jsName, made by the engine for a page in context. */
    @SuppressWarnings("unchecked")
    static <T> T module(String jsName, Context context) throws Exception {
        init();
        return (T) new WXSDKInstance(context).getModule(jsName);
    }

    /** Records what JS would receive. */
    static class Rec implements JSCallback {
        final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            got.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> await() throws InterruptedException {
            Object o = got.poll(10, TimeUnit.SECONDS);
            if (o == null) throw new AssertionError("no callback");
            return (Map<String, Object>) o;
        }

        boolean none() {
            return got.isEmpty();
        }
    }
}
