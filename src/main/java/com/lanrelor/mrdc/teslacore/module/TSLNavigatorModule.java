/*
 * Exposes page navigation to Weex scripts. Most calls forward to the navigator adapter held by
 * TSLModuleAdapterManager, and the three script callbacks are wrapped in one
 * TSLModuleAdapterCallBack so the adapter can report success, failure and completion.
 * killAllPageExcept is the one method that works locally, filtering the activity stack by page URI
 * before closing activities.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.TSLActivityManager;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面导航
 */
public class TSLNavigatorModule extends WXModule {

    /**
     * 打开新页面
     */
    @JSMethod
    public void push(JSONObject config, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        // The page instance, not just its context, is passed so the adapter can reach the page's
        // SDK state.
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().push(mWXSDKInstance, config,
                new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback));
    }

    /**
     * 关闭当前页面
     */
    @JSMethod
    public void pop(JSONObject object) {
        // Unlike the other forwards, pop hands the adapter only the page context.
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().pop(mWXSDKInstance.getContext(), object);
    }

    /**
     * 离开当前页面，进入新的页面
     */
    @JSMethod
    public void redirectTo(JSONObject config, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().redirectTo(mWXSDKInstance, config,
                new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback));
    }

    @JSMethod
    public void exit(JSONObject object) {
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().exit(mWXSDKInstance, object);
    }

    /**
     * 切换到后台运行
     */
    @JSMethod
    public void moveToback(JSONObject object) {
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().moveToback(mWXSDKInstance, object);
    }


    /**
     * This runs off the UI thread and returns its result to the script directly instead of through
     * a callback.
     */
    @JSMethod(uiThread = false)
    public Object getCurrentPagesSync() {
        return TSLModuleAdapterManager.getInstance().getNavigatorAdapter().getCurrentPagesSync(mWXSDKInstance);
    }

    /**
     * 清空任务栈中除 pages 所包含的页面外的所有页面
     */
    @JSMethod
    public void killAllPageExcept(JSONObject object) {
        // If the "pages" key is missing, the method does nothing.
        JSONArray pages = object.getJSONArray("pages");
        if (pages != null) {
            // The array is serialized and parsed back as a list of strings, so each entry becomes
            // a plain String for the substring match below.
            String pageStr = JSONObject.toJSONString(pages, SerializerFeature.WriteClassName);
            List<String> includePageArray = JSONObject.parseArray(pageStr, String.class);

            List<Activity> activities = new ArrayList<Activity>();
            // Only Weex page activities can be placed on the kept list; other activities on the
            // stack are never added to it.
            for (Activity a : TSLActivityManager.getActivityStack()) {
                if (a instanceof TSLCoreWXPageActivity) {
                    for (String page : includePageArray) {
                        // The match is a substring test on the page URI. For example, an entry
                        // "index.js" keeps a page at ".../dist/index.js?id=3". An activity that
                        // matches two entries is added twice, since the inner loop does not stop
                        // at the first hit.
                        if (((TSLCoreWXPageActivity) a).mUri.toString().contains(page)) {
                            activities.add(a);
                        }
                    }
                }
            }
            // The matching activities are handed to TSLActivityManager as the set to spare from
            // closing.
            TSLActivityManager.killActivitiesExcept(activities.toArray(new Activity[activities.size()]));

        }
    }

    @JSMethod
    public void pushByScheme(JSONObject config, JSCallback successCallback, JSCallback failureCallback, JSCallback completeCallback) {
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().pushByScheme(mWXSDKInstance, config,
                new TSLModuleAdapterCallBack(successCallback, failureCallback, completeCallback));
    }


}
