/*
 * Lets Weex pages play, pause and stop voice clips through the player adapter, and hear when a
 * clip finishes. Completion arrives as an EventBus event, which this module relays to the one JS
 * callback last set by onVoicePlayEnd; that callback and its page are held as shared state until
 * that page's activity is destroyed, when the module leaves the bus.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.app.Activity;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.event.TSLPlayerVoiceCompleteEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TSLPlayerModule extends WXModule {

    private MediaPlayer player;
    private JSCallback playEnd;
    private WXSDKInstance playEndInstance;

    @JSMethod
    public void playVoice(JSONObject params, JSCallback successCallback, JSCallback failureCallback, JSCallback finishCallback) {
        // Only the page's context, not the Weex instance, reaches the adapter for playback.
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().
                playVoice(mWXSDKInstance.getContext(), params,
                        new TSLModuleAdapterCallBack(successCallback, failureCallback, finishCallback));
    }

    @JSMethod
    public void pauseVoice() {
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().pauseVoice();
    }

    @JSMethod
    public void stopVoice() {
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().stopVoice();
    }

    @JSMethod
    public void onVoicePlayEnd(JSCallback completeCallBack) {
        // EventBus throws if the same subscriber registers twice, so later calls that set a new
        // callback skip registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A later call replaces the earlier callback, so only the most recent page's listener
        // hears completions.
        playEnd = completeCallBack;
        playEndInstance = mWXSDKInstance;
    }

    @Override
    public void onActivityDestroy() {
        // The module is global and hears every page's destroy; it lets go of the callback, and
        // leaves the bus, only when the page that set the callback is the one destroyed.
        if (playEndInstance != null && ((Activity) playEndInstance.getContext()).isDestroyed()) {
            EventBus.getDefault().unregister(this);
            playEnd = null;
            playEndInstance = null;
        }
    }

    @Subscribe
    public void onEvent(TSLPlayerVoiceCompleteEvent event) {
        if (null != playEnd) {
            // The event's file path goes back as {filePath: ...}, so the page can tell which clip
            // ended.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("filePath", event.filePath);
            playEnd.invoke(jsonObject);
        }
    }
}
