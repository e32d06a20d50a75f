// Stand-in for the Weex SDK's WXSDKManager (not served): holds the adapters of the InitConfig
// given to WXSDKEngine.initialize, and posts work to the UI thread.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXAccessibilityRoleAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();
    private InitConfig mConfig = new InitConfig.Builder().build();
    private IWXAccessibilityRoleAdapter mRoleAdapter;
    private Handler mUiHandler;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    void setInitConfig(InitConfig config) {
        mConfig = config == null ? new InitConfig.Builder().build() : config;
    }

    /**
     * In the Weex SDK the HTTP adapter getter falls back to a new DefaultWXHttpAdapter when none
     * was configured; this stub returns whatever the current InitConfig holds.
     */
    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() { return mConfig.getImgAdapter(); }
    public IWXHttpAdapter getIWXHttpAdapter() { return mConfig.getHttpAdapter(); }
    public URIAdapter getURIAdapter() { return mConfig.getURIAdapter(); }
    public IWXJSExceptionAdapter getIWXJSExceptionAdapter() { return mConfig.getJSExceptionAdapter(); }
    public IWebSocketAdapterFactory getIWebSocketAdapterFactory() { return mConfig.getWebSocketAdapterFactory(); }

    public void setAccessibilityRoleAdapter(IWXAccessibilityRoleAdapter adapter) {
        mRoleAdapter = adapter;
    }

    public IWXAccessibilityRoleAdapter getAccessibilityRoleAdapter() {
        return mRoleAdapter;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        synchronized (this) {
            if (mUiHandler == null) {
                mUiHandler = new Handler(Looper.getMainLooper());
            }
        }
        mUiHandler.postDelayed(runnable, delayMillis);
    }
}
