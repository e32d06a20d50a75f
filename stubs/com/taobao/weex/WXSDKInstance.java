// Stand-in for the Weex SDK's page instance (not served). It holds the context, an instance id,
// the bundle URL, the modules made for it (the engine's part), the components created in it and
// the global event listeners. Rendering runs no JavaScript: a remote bundle is fetched through the
// app's IWXHttpAdapter; it reports a plain view to the IWXRenderListener, or an exception (also
// handed to the IWXJSExceptionAdapter) when a bundle file is missing or its download fails.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.ui.component.WXComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger sIds = new AtomicInteger();
    private static final Map<String, WXModule> sGlobalModules = new HashMap<>();

    private Context mContext;
    private final String mInstanceId;
    private String mBundleUrl;
    private IWXRenderListener mRenderListener;
    private View mRootView;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<WXComponent> mComponents = new ArrayList<>();
    private final Map<String, List<JSCallback>> mGlobalEvents = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sIds.incrementAndGet());
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public View getRootView() {
        return mRootView;
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return WXSDKManager.getInstance().getIWXImgLoaderAdapter();
    }

    public Uri rewriteUri(Uri uri, String type) {
        URIAdapter adapter = WXSDKManager.getInstance().getURIAdapter();
        // With no URIAdapter the URI comes back unchanged here, so relative paths stay relative;
        // Weex falls back to its default adapter, which resolves them against the bundle URL.
        return adapter == null ? uri : adapter.rewrite(this, type, uri);
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        if (TextUtils.isEmpty(template)) {
            reportException("wx_render_err", "template is empty");
            return;
        }
        reportView();
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        mBundleUrl = url;
        if (TextUtils.isEmpty(url)) {
            reportException("wx_render_err", "url is empty");
            return;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getScheme() == null ? url : "file".equals(uri.getScheme()) ? uri.getPath() : null;
        if (path != null && !new File(path).isFile()) {
            reportException("wx_render_err", "bundle not found: " + url);
            return;
        }
        if (path == null) {
            fetchBundle(pageName, options, jsonInitData, flag);
            return;
        }
        // A local bundle is only checked to exist and is never read here; Weex reads the file and
        // renders its contents.
        reportView();
    }

    /** The engine's bundle download: the rewritten bundle URL goes through the app's IWXHttpAdapter. */
    private void fetchBundle(final String pageName, final Map<String, Object> options, final String jsonInitData, final WXRenderStrategy flag) {
        IWXHttpAdapter adapter = WXSDKManager.getInstance().getIWXHttpAdapter();
        WXRequest request = new WXRequest();
        request.url = rewriteUri(Uri.parse(mBundleUrl), "bundle").toString();
        request.method = "GET";
        request.instanceId = mInstanceId;
        (adapter != null ? adapter : new DefaultWXHttpAdapter()).sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            public void onHttpStart() {
            }

            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
            }

            public void onHttpUploadProgress(int uploadProgress) {
            }

            public void onHttpResponseProgress(int loadedLength) {
            }

            public void onHttpFinish(final WXResponse response) {
                WXSDKManager.getInstance().postOnUiThread(new Runnable() {
                    public void run() {
                        if ("200".equals(response.statusCode) && response.originalData != null) {
                            render(pageName, new String(response.originalData), options, jsonInitData, flag);
                        } else {
                            reportException("wx_network_err", "bundle download failed: " + response.statusCode + " " + response.errorMsg);
                        }
                    }
                }, 0);
            }
        });
    }

    private void reportView() {
        mRootView = new FrameLayout(mContext);
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, mRootView);
            // The width and height are always 0 here, and the root is an empty FrameLayout
            // whatever the template holds; Weex reports the measured size of the rendered page.
            mRenderListener.onRenderSuccess(this, 0, 0);
        }
    }

    private void reportException(String code, String msg) {
        IWXJSExceptionAdapter exceptionAdapter = WXSDKManager.getInstance().getIWXJSExceptionAdapter();
        if (exceptionAdapter != null) {
            exceptionAdapter.onJSException(new WXJSExceptionInfo(mInstanceId, mBundleUrl, code, "render", msg));
        }
        if (mRenderListener != null) {
            mRenderListener.onException(this, code, msg);
        }
    }

    /**
     * The engine's part of a module call: the module registered under this JS name, made once for
     * this instance (once for all instances when registered as global), with mWXSDKInstance set.
     */
    public WXModule getModule(String moduleName) {
        synchronized (mModules) {
            WXModule module = mModules.get(moduleName);
            if (module != null) {
                // a global module runs on the instance of the page that calls it
                module.mWXSDKInstance = this;
                return module;
            }
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(moduleName);
            if (clazz == null) {
                return null;
            }
            boolean global = WXSDKEngine.isModuleGlobal(moduleName);
            try {
                synchronized (sGlobalModules) {
                    module = global ? sGlobalModules.get(moduleName) : null;
                    if (module == null) {
                        module = clazz.newInstance();
                        if (global) {
                            sGlobalModules.put(moduleName, module);
                        }
                    }
                    module.mWXSDKInstance = this;
                }
            } catch (Exception e) {
                throw new RuntimeException("cannot create module " + moduleName, e);
            }
            mModules.put(moduleName, module);
            return module;
        }
    }

    /** Where component events go in place of the JS runtime. */
    public interface OnComponentEventListener {
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    private OnComponentEventListener mEventListener;

    public void setOnComponentEventListener(OnComponentEventListener listener) {
        mEventListener = listener;
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (mEventListener != null) {
            mEventListener.onEvent(ref, type, params);
        }
    }

    /** The component of this instance with the given ref (the render manager's lookup), or null. */
    public WXComponent getComponent(String ref) {
        synchronized (mComponents) {
            for (WXComponent c : mComponents) {
                if (ref != null && ref.equals(c.getRef())) {
                    return c;
                }
            }
        }
        return null;
    }

    public void addComponent(WXComponent component) {
        synchronized (mComponents) {
            mComponents.add(component);
        }
    }

    public void addEventListener(String eventName, JSCallback callback) {
        if (TextUtils.isEmpty(eventName) || callback == null) {
            return;
        }
        synchronized (mGlobalEvents) {
            List<JSCallback> list = mGlobalEvents.get(eventName);
            if (list == null) {
                list = new ArrayList<>();
                mGlobalEvents.put(eventName, list);
            }
            list.add(callback);
        }
    }

    public void removeEventListener(String eventName) {
        synchronized (mGlobalEvents) {
            mGlobalEvents.remove(eventName);
        }
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<JSCallback> list;
        synchronized (mGlobalEvents) {
            list = mGlobalEvents.get(eventName) == null ? null : new ArrayList<>(mGlobalEvents.get(eventName));
        }
        if (list != null) {
            for (JSCallback callback : list) {
                callback.invokeAndKeepAlive(params);
            }
        }
    }

    private List<WXModule> modules() {
        synchronized (mModules) {
            return new ArrayList<>(mModules.values());
        }
    }

    private List<WXComponent> components() {
        synchronized (mComponents) {
            return new ArrayList<>(mComponents);
        }
    }

    public void onActivityCreate() {
        for (WXModule m : modules()) m.onActivityCreate();
    }

    public void onActivityStart() {
        for (WXModule m : modules()) m.onActivityStart();
    }

    public void onActivityResume() {
        for (WXModule m : modules()) m.onActivityResume();
    }

    public void onActivityPause() {
        for (WXModule m : modules()) m.onActivityPause();
    }

    public void onActivityStop() {
        for (WXModule m : modules()) m.onActivityStop();
    }

    public void onActivityDestroy() {
        for (WXModule m : modules()) m.onActivityDestroy();
        for (WXComponent c : components()) c.onActivityDestroy();
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule m : modules()) m.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule m : modules()) m.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * This always answers false here, so the back key is never claimed by the page; Weex fires the
     * root component's back-item event and returns true when the page listens for it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void destroy() {
        synchronized (mModules) {
            mModules.clear();
        }
        synchronized (mComponents) {
            mComponents.clear();
        }
        synchronized (mGlobalEvents) {
            mGlobalEvents.clear();
        }
        mRenderListener = null;
        mRootView = null;
    }
}
