/*
 * Ties one WXSDKInstance to the activity at a time. onCreate builds it, subscribes to EventBus and
 * registers the local broadcast receiver; onDestroy undoes all three. Subclasses must call loadUrl
 * only after super.onCreate, since the instance is created there. A reload destroys the current
 * instance, makes a new one and renders mUri again, and onViewCreated swaps the new view into
 * mContainer.
 */
package com.lanrelor.mrdc.teslacore.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.event.TSLBackBtnListenerRegisterEvent;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXLogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the activities that host a Weex page: a subclass sets mContainer (and mUri) and calls
 * loadUrl. The rendered view goes into mContainer; the activity lifecycle, activity results and
 * permission results go to mInstance and its modules; the back button goes to a JS listener set by
 * tsl-container.registerBack; "wx_global_action" broadcasts become global events of the page and
 * "js_framework_reload" renders the page again.
 */
public abstract class TSLCoreAbsWeexActivity extends Activity implements IWXRenderListener {

    private static final String TAG = "TSLCoreAbsWeexActivity";

    public WXSDKInstance mInstance;
    public ViewGroup mContainer;
    public Uri mUri;
    protected String jsonInitData;
    /**
     * Set only by an event carrying this page's instance id; once set, it takes every back press.
     */
    private JSCallback backBtnListener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_global_action".equals(intent.getAction())) {
                Map<String, Object> params = new HashMap<>();
                params.put("eventParams", intent.getStringExtra("eventParams"));
                // eventParams is passed on as the raw string extra, not parsed.
                mInstance.fireGlobalEventCallback(intent.getStringExtra("eventName"), params);
            } else if (WXSDKEngine.JS_FRAMEWORK_RELOAD.equals(intent.getAction()) && mUri != null) {
                createInstance();
                loadUrl(mUri.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createInstance();
        // EventBus rejects registering the same subscriber twice, so the check guards against
        // that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        IntentFilter filter = new IntentFilter("wx_global_action");
        filter.addAction(WXSDKEngine.JS_FRAMEWORK_RELOAD);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void createInstance() {
        // The old instance is destroyed before being replaced, so it does not keep running after a
        // reload.
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        mInstance = new WXSDKInstance(this);
        // The listener is registered before any render, so onViewCreated reaches this activity.
        mInstance.registerRenderListener(this);
        mInstance.onActivityCreate();
    }

    protected void loadUrl(String url) {
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        // The page name is the subclass's simple name; jsonInitData goes with the render as
        // initial data.
        mInstance.renderByUrl(getClass().getSimpleName(), url, options, jsonInitData, WXRenderStrategy.APPEND_ASYNC);
    }

    @Subscribe
    public void onEvent(TSLBackBtnListenerRegisterEvent event) {
        // Instance ids tell pages apart, so a registration from another page's JS is ignored here.
        if (mInstance != null && mInstance.getInstanceId().equals(event.instanceId)) {
            backBtnListener = event.callback;
        }
    }

    @Override
    public void onBackPressed() {
        if (backBtnListener != null) {
            // The callback is kept alive so JS receives every later press; the activity is never
            // closed from here.
            backBtnListener.invokeAndKeepAlive(new JSONObject());
        } else if (!mInstance.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            // Clearing first lets a reload replace the old view; with no container, the view is
            // not shown.
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        WXLogUtils.e(TAG, errCode + " " + msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mInstance.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        mInstance.onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
