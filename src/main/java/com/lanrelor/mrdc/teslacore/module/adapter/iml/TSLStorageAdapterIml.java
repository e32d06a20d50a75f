package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLStorageAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Exposes key-value storage backed by SharedPreferencesUtil. Each operation has a callback
 * version, which reports a TSLOperationResult with an "errMsg" of "<operation>:ok" or a fail
 * message, and a sync version that returns the value directly. The sync versions pass a null
 * callback to initParam, so a missing parameter just yields false, or the stored value, without
 * any report.
 */
public class TSLStorageAdapterIml extends TSLAdapterIml implements TSLStorageAdapterInterface {

    @Override
    public void setStorage(JSONObject params, TSLCallAdapterInterface tslcai) {
        String mKey = (String) initParam(params,"setStorage", "key", tslcai);
        if (mKey == null) return;
        // The data parameter is checked like the key, so a null value cannot be stored.
        Object mValue = initParam(params,"setStorage", "data", tslcai);
        if (mValue == null) return;
        // The boolean returned by put decides both the success flag and which errMsg is sent.
        boolean result = SharedPreferencesUtil.put(mKey, mValue);
        HashMap<String, Object> renderMap = new HashMap();
        if(result)
            renderMap.put("errMsg", "setStorage:ok");
        else
            renderMap.put("errMsg", "setStorage:fail");
        invokeResult(new TSLOperationResult(result, renderMap), tslcai);
    }

    @Override
    public boolean setStorageSync(JSONObject params) {
        String mKey = (String) initParam(params, "setStorageSync", "key", null);
        if (mKey == null) return false;
        Object mValue = initParam(params,"setStorageSync", "data", null);
        if (mValue == null) return false;
        return SharedPreferencesUtil.put(mKey, mValue);
    }

    @Override
    public void getStorage(JSONObject params, TSLCallAdapterInterface tslcai) {
        String mKey = (String) initParam(params,"getStorage", "key", tslcai);
        if (mKey == null) return;
        // A missing key still reports "getStorage:ok", with the data entry holding whatever get
        // returns.
        Object mValue = SharedPreferencesUtil.get(mKey);
        HashMap<String, Object> renderMap = new HashMap();
        renderMap.put("errMsg", "getStorage:ok");
        renderMap.put("key", mKey);
        renderMap.put("data", mValue);
        invokeResult(new TSLOperationResult(true, renderMap), tslcai);
    }

    @Override
    public Object getStorageSync(JSONObject params) {
        String mKey = (String) initParam(params, "getStorageSync", "key", null);
        // A missing key returns Boolean false, which looks the same as a stored false value.
        if (mKey == null) return false;
        return SharedPreferencesUtil.get(mKey);
    }

    @Override
    public void getStorageInfo(TSLCallAdapterInterface tslcai) {
        ArrayList<String> keys = SharedPreferencesUtil.getKeys();
        HashMap renderMap = new HashMap();
        renderMap.put("errMsg", "getStorageInfo:ok");
        renderMap.put("keys", keys);
        // Both size fields are always reported as 0; only the key list comes from storage.
        renderMap.put("currentSize", 0);
        renderMap.put("limitSize", 0);
        invokeResult(new TSLOperationResult(true, renderMap), tslcai);
    }

    @Override
    public HashMap getStorageInfoSync() {
        // Builds the same map as getStorageInfo but returns it, with the sync operation name in
        // errMsg.
        ArrayList<String> keys = SharedPreferencesUtil.getKeys();
        HashMap renderMap = new HashMap();
        renderMap.put("errMsg", "getStorageInfoSync:ok");
        renderMap.put("keys", keys);
        renderMap.put("currentSize", 0);
        renderMap.put("limitSize", 0);
        return renderMap;
    }

    @Override
    public void containsStorage(JSONObject params, TSLCallAdapterInterface tslcai) {
        String mKey = (String) initParam(params,"containsStorage", "key", tslcai);
        if (mKey == null) return;
        // contain returns a plain boolean, and the result is always reported as ok whether or not
        // the key exists.
        boolean contains = SharedPreferencesUtil.contain(mKey);
        HashMap renderMap = new HashMap();
        renderMap.put("errMsg", "containsStorage:ok");
        renderMap.put("key", mKey);
        renderMap.put("contains", contains);
        invokeResult(new TSLOperationResult(true, renderMap), tslcai);
    }

    @Override
    public boolean containsStorageSync(JSONObject params) {
        String mKey = (String) initParam(params, "containsStorageSync", "key", null);
        if (mKey == null) return false;
        return SharedPreferencesUtil.contain(mKey);
    }

    @Override
    public void removeStorage(JSONObject params, TSLCallAdapterInterface tslcai) {
        String mKey = (String) initParam(params,"removeStorage", "key", tslcai);
        if (mKey == null) return;
        boolean success = SharedPreferencesUtil.remove(mKey);
        HashMap renderMap = new HashMap();
        // The key is echoed only on success; on failure it appears inside the errMsg text instead.
        if(success) {
            renderMap.put("errMsg", "removeStorage:ok");
            renderMap.put("key", mKey);
        } else {
            renderMap.put("errMsg", "removeStorage:fail key=" + mKey);
        }
        invokeResult(new TSLOperationResult(success, renderMap), tslcai);
    }

    @Override
    public boolean removeStorageSync(JSONObject params) {
        String mKey = (String) initParam(params, "removeStorage", "key", null);
        if (mKey == null) return false;
        // Returns the result of remove directly, so a missing key parameter and a failed removal
        // both give false.
        return SharedPreferencesUtil.remove(mKey);
    }

    @Override
    public void clearStorage(TSLCallAdapterInterface tslcai) {
        // Removes every key at once; the boolean result chooses between the ok and fail messages.
        boolean success = SharedPreferencesUtil.removeAll();
        HashMap renderMap = new HashMap();
        if(success) {
            renderMap.put("errMsg", "clearStorage:ok");
        } else {
            renderMap.put("errMsg", "clearStorage:fail");
        }
        invokeResult(new TSLOperationResult(success, renderMap), tslcai);
    }

    @Override
    public boolean clearStorageSync() {
        return SharedPreferencesUtil.removeAll();
    }
}
