// Stand-in for the Weex SDK's InitConfig (not served): the adapters an app hands to the engine.
package com.taobao.weex;

import com.taobao.weex.adapter.IDrawableLoader;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWXSoLoaderAdapter;
import com.taobao.weex.adapter.IWXUserTrackAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

public class InitConfig {
    private IWXHttpAdapter httpAdapter;
    private IWXImgLoaderAdapter imgAdapter;
    private IDrawableLoader drawableLoader;
    private IWXUserTrackAdapter utAdapter;
    private IWXStorageAdapter storageAdapter;
    private IWXSoLoaderAdapter soLoader;
    private String framework;
    private URIAdapter mURIAdapter;
    private IWebSocketAdapterFactory webSocketAdapterFactory;
    private IWXJSExceptionAdapter mJSExceptionAdapter;

    public IWXHttpAdapter getHttpAdapter() { return httpAdapter; }
    public IWXImgLoaderAdapter getImgAdapter() { return imgAdapter; }
    public IDrawableLoader getDrawableLoader() { return drawableLoader; }
    public IWXUserTrackAdapter getUtAdapter() { return utAdapter; }
    public IWXStorageAdapter getStorageAdapter() { return storageAdapter; }
    public IWXSoLoaderAdapter getIWXSoLoaderAdapter() { return soLoader; }
    public String getFramework() { return framework; }
    public URIAdapter getURIAdapter() { return mURIAdapter; }
    public IWebSocketAdapterFactory getWebSocketAdapterFactory() { return webSocketAdapterFactory; }
    public IWXJSExceptionAdapter getJSExceptionAdapter() { return mJSExceptionAdapter; }

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setHttpAdapter(IWXHttpAdapter adapter) { config.httpAdapter = adapter; return this; }
        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) { config.imgAdapter = adapter; return this; }
        public Builder setDrawableLoader(IDrawableLoader loader) { config.drawableLoader = loader; return this; }
        public Builder setUtAdapter(IWXUserTrackAdapter adapter) { config.utAdapter = adapter; return this; }
        public Builder setStorageAdapter(IWXStorageAdapter adapter) { config.storageAdapter = adapter; return this; }
        public Builder setSoLoader(IWXSoLoaderAdapter loader) { config.soLoader = loader; return this; }
        public Builder setFramework(String framework) { config.framework = framework; return this; }
        public Builder setURIAdapter(URIAdapter adapter) { config.mURIAdapter = adapter; return this; }
        public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) { config.webSocketAdapterFactory = factory; return this; }
        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) { config.mJSExceptionAdapter = adapter; return this; }

        /**
         * build() returns the one InitConfig this Builder writes into, so two build() calls give
         * the same object, and a setter called after build() changes the config already handed
         * out; Weex's Builder instead copies its settings into a new InitConfig on each build().
         */
        public InitConfig build() {
            return config;
        }
    }
}
