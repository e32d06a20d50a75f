/*
 * Handles page navigation requests: opening a page in a new load activity, replacing the current
 * page, going back a number of pages, exiting or backgrounding the app, listing the page stack,
 * and opening a decoded URL through the system. push and redirectTo share jumpActivity, which
 * turns a URL into a .js bundle path plus init data and starts the load activity registered with
 * TSLModuleAdapterManager. Stack changes go through TSLActivityManager, and push and redirectTo
 * report ok or fail through invokeResult.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.TSLActivityManager;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.bean.TSLPageInfo;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNavigatorAdapterInterface;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLUriUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TSLNavigatorAdapterIml extends TSLAdapterIml implements TSLNavigatorAdapterInterface {

    @Override
    public void push(WXSDKInstance mwxInstance, JSONObject param, TSLCallAdapterInterface adapterInterface) {
        String url = (String) TSLNavigatorAdapterIml.this.initParam(param, "push", "url", adapterInterface);
        if (url == null) return;
        // The option object defaults to an empty one because jumpActivity writes fullPath into it,
        // and push then returns that value to the caller.
        JSONObject jsonObject = param.getJSONObject("option");
        if (jsonObject == null) jsonObject = new JSONObject();

        if (jumpActivity(mwxInstance, url, jsonObject)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("fullPath", jsonObject.getString("fullPath"));
            data.put("errMsg", "push:ok");
            invokeResult(new TSLOperationResult(true, data), adapterInterface);
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("errMsg", "push:fail");
            invokeResult(new TSLOperationResult(false, data), adapterInterface);
        }
    }

    @Override
    public void pop(Context context, JSONObject param) {
        // delta defaults to 1, and only a positive integer overrides it. Delta 0 or -2 still pops
        // one page, while delta 3 goes to finishActivity(3).
        int delta = 1;
        if (param != null) {
            WXLogUtils.i(TAG, param.toJSONString());
            Integer deltaInt = param.getInteger("delta");
            if (deltaInt != null && deltaInt > 0) {
                delta = deltaInt;
            }
        }
        if (delta == 1) {
            TSLActivityManager.finishCurrentActivity();
        } else {
            TSLActivityManager.finishActivity(delta);
        }

    }

    @Override
    public void redirectTo(WXSDKInstance mWXSDKInstance, JSONObject param, TSLCallAdapterInterface adapterInterface) {

        String url = (String) TSLNavigatorAdapterIml.this.initParam(param, "redirectTo", "url", adapterInterface);
        if (url == null) return;
        JSONObject jsonObject = param.getJSONObject("option");
        if (jsonObject == null) jsonObject = new JSONObject();

        if (jumpActivity(mWXSDKInstance, url, jsonObject)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("errMsg", "redirectTo:ok");
            // The result is sent first, then the calling page's activity is finished, so the new
            // page takes its place in the stack. The instance's context must be an Activity.
            invokeResult(new TSLOperationResult(true, data), adapterInterface);
            ((Activity) mWXSDKInstance.getContext()).finish();
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("errMsg", "redirectTo:fail");
            invokeResult(new TSLOperationResult(false, data), adapterInterface);
        }
    }

    @Override
    public void exit(WXSDKInstance mWXSDKInstance, JSONObject param) {
        TSLActivityManager.appExit(mWXSDKInstance.getContext());
    }

    @Override
    public void moveToback(WXSDKInstance mWXSDKInstance, JSONObject param) {
        TSLActivityManager.moveToBack(mWXSDKInstance.getContext());
    }

    @Override
    public Object getCurrentPagesSync(WXSDKInstance mWXSDKInstance) {
        List<TSLPageInfo> data = new ArrayList<>();
        // Walks TSLActivityManager's stack in its own order. Weex pages report their loaded URI as
        // route; other activities report their class name relative to the package.
        for (Activity activity :
                TSLActivityManager.getActivityStack()) {
            TSLPageInfo info = new TSLPageInfo();
            if (activity instanceof TSLCoreWXPageActivity) {
                info.pagetype = "weex";
                info.route = ((TSLCoreWXPageActivity) activity).mUri.toString();
            } else {
                info.pagetype = "native";
                info.route = activity.getLocalClassName();
            }
            data.add(info);
        }

        return data;
    }

    @Override
    public boolean jumpActivity(WXSDKInstance mwxInstance, String url, JSONObject getIntentOption) {
        Uri uri = Uri.parse(url);
        // The weex instance rewrites the URL for a bundle before the package name and init data
        // are taken from it.
        uri = mwxInstance.rewriteUri(uri, "bundle");
        String packageName = TSLUriUtil.getPackageNameByUri(uri);
        // Init data is built before fullPath is added to the option below, so fullPath is not part
        // of jsonInitData.
        String data = TSLUriUtil.getJsonInitDataInUri(uri, getIntentOption).toJSONString();
        url = uri.toString();
        String[] split = url.split("\\?");
        String path = split[0];
        if (!path.endsWith(".js")) {
            path = path + ".js";
        }
        if (getIntentOption != null) getIntentOption.put("fullPath", path);
        //拿到 jsonInitData 数据，以及启动路径 path
        Intent intent = new Intent(mwxInstance.getContext(), TSLModuleAdapterManager.getInstance().getTslLoadActivity());
        // The target class comes from TSLModuleAdapterManager, and the jsonInitData and
        // PACKAGE_NAME extras carry the init data and package name to it.
        intent.setData(Uri.parse(path));
        intent.putExtra("jsonInitData", data);
        intent.putExtra(TSLCoreWXPageActivity.PACKAGE_NAME, packageName);
        mwxInstance.getContext().startActivity(intent);
        return true;
    }


    @Override
    public void pushByScheme(WXSDKInstance mWXSDKInstance, JSONObject param, TSLCallAdapterInterface adapterInterface) {
        String url = (String) TSLNavigatorAdapterIml.this.initParam(param, "pushByScheme", "url", adapterInterface);
        if (url == null) return;
        String decodeUrl = "";
        try {
            decodeUrl = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            adapterInterface.error("pushByScheme:fail->decode fail:" + e.toString());
        }
        if (!TextUtils.isEmpty(decodeUrl)) {
            // The decoded URL is opened with ACTION_VIEW so any app handling that scheme can
            // receive it, with option attached as jsonInitData when present. An exception from
            // startActivity is caught and printed.
            JSONObject jsonObject = param.getJSONObject("option");
            //通过 ACTION_VIEW 打开该地址
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodeUrl));
            if (jsonObject != null)
                intent.putExtra("jsonInitData", jsonObject);
            try {
                mWXSDKInstance.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
