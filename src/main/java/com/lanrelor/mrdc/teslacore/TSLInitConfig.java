/*
 * Builds a Weex InitConfig through a chained builder that fills in project adapters wherever the
 * caller leaves one unset. The Weex adapter setters only hold their value in the builder until
 * build copies it onto an InitConfig.Builder. The TSL setters instead write straight into the
 * shared TSLModuleAdapterManager singleton as soon as they are called. Those adapters therefore
 * take effect even if build is never called, and discarding the builder does not undo them. build
 * supplies defaults for the HTTP, image, URI, WebSocket factory and JS exception adapters, and
 * passes the other settings through as given, null included.
 */
package com.lanrelor.mrdc.teslacore;

import com.taobao.weex.InitConfig;
import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IDrawableLoader;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWXSoLoaderAdapter;
import com.taobao.weex.adapter.IWXUserTrackAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;
import com.lanrelor.mrdc.teslacore.adapter.CustomURIAdapter;
import com.lanrelor.mrdc.teslacore.adapter.DefaultWebSocketAdapterFactory;
import com.lanrelor.mrdc.teslacore.adapter.ImageAdapter;
import com.lanrelor.mrdc.teslacore.adapter.JSExceptionAdapter;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLModalAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNavigatorAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNetAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLStorageAdapterInterface;

/**
 * 初始化实体，提供自定义适配器接口
 */
public class TSLInitConfig {

    private String framework;
    private IWXImgLoaderAdapter imgAdapter;
    private IWXHttpAdapter httpAdapter;
    private IDrawableLoader drawableLoader;
    private IWXUserTrackAdapter utAdapter;
    private IWXSoLoaderAdapter soLoader;
    private URIAdapter mURIAdapter;
    private IWXJSExceptionAdapter mJSExceptionAdapter;
    private IWebSocketAdapterFactory webSocketAdapterFactory;
    private IWXStorageAdapter storageAdapter;
    private TSLStorageAdapterInterface tslStorageAdapterInterface;
    private TSLNavigatorAdapterInterface tslNavigatorAdapterInterface;
    private TSLFileAdapterInterface tslFileAdapterInterface;
    private TSLNetAdapterInterface tslNetAdapterInterface;
    private TSLModalAdapterInterface tslModalAdapterInterface;

    public IWXHttpAdapter getHttpAdapter() {
        return httpAdapter;
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return imgAdapter;
    }

    public IDrawableLoader getDrawableLoader() {
        return drawableLoader;
    }

    public IWXUserTrackAdapter getUtAdapter() {
        return utAdapter;
    }

    public IWXSoLoaderAdapter getIWXSoLoaderAdapter() {
        return soLoader;
    }

    public String getFramework() {
        return framework;
    }

    public IWXStorageAdapter getStorageAdapter() {
        return storageAdapter;
    }

    public URIAdapter getURIAdapter() {
        return mURIAdapter;
    }

    public IWebSocketAdapterFactory getWebSocketAdapterFactory() {
        return webSocketAdapterFactory;
    }

    public IWXJSExceptionAdapter getJSExceptionAdapter() {
        return mJSExceptionAdapter;
    }


    /**
     * With the constructor private, no code outside this class creates an instance; the nested
     * build returns a Weex InitConfig rather than this type.
     */
    private TSLInitConfig() {

    }

    /**
     * Package-private fields hold the pending values; each setter returns this so calls chain, and
     * calling a setter again replaces the value it stored before.
     */
    public static class Builder {
        IWXUserTrackAdapter utAdapter;
        IWXImgLoaderAdapter imgAdapter;
        IWXHttpAdapter httpAdapter;
        IDrawableLoader drawableLoader;
        IWXStorageAdapter storageAdapter;
        IWXSoLoaderAdapter soLoader;
        String framework;
        IWebSocketAdapterFactory webSocketAdapterFactory;
        URIAdapter mURIAdapter;
        IWXJSExceptionAdapter mJSExceptionAdapter;

        /**
         * Hands the adapter to the manager singleton right away instead of storing it here, so it
         * is not part of the InitConfig that build returns.
         */
        public Builder setTSLFileAdapter(TSLFileAdapterInterface tslFileAdapterInterface) {
            TSLModuleAdapterManager.getInstance().setTslFileAdapter(tslFileAdapterInterface);
            return this;
        }

        /**
         * Same immediate hand-off to the manager singleton as the file adapter, here for the modal
         * adapter.
         */
        public Builder setTSLModalAdapter(TSLModalAdapterInterface tslModalAdapterInterface) {
            TSLModuleAdapterManager.getInstance().setTslModalAdapterInterface(tslModalAdapterInterface);
            return this;
        }


        public Builder setTSLNavigatorAdapter(TSLNavigatorAdapterInterface adapter) {
            TSLModuleAdapterManager.getInstance().setNavigatorAdapter(adapter);
            return this;
        }

        public Builder setTSLNetAdapter(TSLNetAdapterInterface adapter) {
            TSLModuleAdapterManager.getInstance().setTSLNetAdapter(adapter);
            return this;
        }


        public Builder setTSLStorageAdapter(TSLStorageAdapterInterface adapter) {
            TSLModuleAdapterManager.getInstance().setTSLStorageAdapter(adapter);
            return this;
        }


        /**
         * Stored until build; leaving it null makes build fall back to a new DefaultWXHttpAdapter.
         */
        public Builder setHttpAdapter(IWXHttpAdapter httpAdapter) {
            this.httpAdapter = httpAdapter;
            return this;
        }

        /**
         * Leaving it null makes build use a new ImageAdapter.
         */
        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            this.imgAdapter = adapter;
            return this;
        }

        /**
         * build has no default for this one, so an unset loader stays null in the resulting
         * config.
         */
        public Builder setDrawableLoader(IDrawableLoader loader) {
            this.drawableLoader = loader;
            return this;
        }

        public Builder setUtAdapter(IWXUserTrackAdapter utAdapter) {
            this.utAdapter = utAdapter;
            return this;
        }

        public Builder setStorageAdapter(IWXStorageAdapter storageAdapter) {
            this.storageAdapter = storageAdapter;
            return this;
        }

        /**
         * Leaving it null makes build substitute a new CustomURIAdapter.
         */
        public Builder setURIAdapter(URIAdapter adapter) {
            this.mURIAdapter = adapter;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
            this.mJSExceptionAdapter = adapter;
            return this;
        }

        public Builder setSoLoader(IWXSoLoaderAdapter loader) {
            this.soLoader = loader;
            return this;
        }

        public Builder setFramework(String framework) {
            this.framework = framework;
            return this;
        }

        public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) {
            this.webSocketAdapterFactory = factory;
            return this;
        }

        /**
         * Creates a fresh InitConfig.Builder on every call, and each default is a new adapter
         * instance, so two build calls share no default adapters.
         */
        public InitConfig build() {
            InitConfig.Builder builder = new InitConfig.Builder();
            // Example: if only setImgAdapter was called, the result holds the caller's image
            // adapter plus a new DefaultWXHttpAdapter, CustomURIAdapter,
            // DefaultWebSocketAdapterFactory and JSExceptionAdapter.
            builder.setHttpAdapter(httpAdapter == null ? new DefaultWXHttpAdapter() : httpAdapter);
            builder.setImgAdapter(imgAdapter == null ? new ImageAdapter() : imgAdapter);
            // These five settings have no fallback, so whatever the builder holds, null included,
            // reaches Weex unchanged.
            builder.setDrawableLoader(drawableLoader);
            builder.setUtAdapter(utAdapter);
            builder.setStorageAdapter(storageAdapter);
            builder.setSoLoader(soLoader);
            builder.setFramework(framework);
            builder.setURIAdapter(mURIAdapter == null ? new CustomURIAdapter() : mURIAdapter);
            builder.setWebSocketAdapterFactory(webSocketAdapterFactory == null ? new DefaultWebSocketAdapterFactory() : webSocketAdapterFactory);
            builder.setJSExceptionAdapter(mJSExceptionAdapter == null ? new JSExceptionAdapter() : mJSExceptionAdapter);
            return builder.build();
        }
    }
}
