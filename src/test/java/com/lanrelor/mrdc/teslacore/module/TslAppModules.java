package com.lanrelor.mrdc.teslacore.module;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;


import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test support: the app's start of the modules, and a recording JSCallback. */
class TslAppModules {

    /** The module registered under jsName, made by the engine for a page in context. */
    @SuppressWarnings("unchecked")
    static <T> T module(String jsName, Context context) throws Exception {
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
