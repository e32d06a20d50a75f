/*
 * Declares key-value storage in paired forms: each callback variant takes fastjson options and a
 * bridge callback, and its Sync twin returns the result directly. Clear and info take no options.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.HashMap;

public interface TSLStorageAdapterInterface {
    void containsStorage(JSONObject optionsMap, TSLCallAdapterInterface function);

    boolean containsStorageSync(JSONObject optionsMap);

    void getStorage(JSONObject optionsMap, TSLCallAdapterInterface function);

    /**
     * Returns Object, so the stored value's type depends on what was set.
     */
    Object getStorageSync(JSONObject optionsMap);

    void setStorage(JSONObject optionsMap, TSLCallAdapterInterface function);

    boolean setStorageSync(JSONObject optionsMap);

    void removeStorage(JSONObject optionsMap, TSLCallAdapterInterface function);

    boolean removeStorageSync(JSONObject optionsMap);

    void clearStorage(TSLCallAdapterInterface function);

    boolean clearStorageSync();

    void getStorageInfo(TSLCallAdapterInterface function);

    /**
     * Returns a raw HashMap, whose keys and value types are not fixed by this interface.
     */
    HashMap getStorageInfoSync();
}
