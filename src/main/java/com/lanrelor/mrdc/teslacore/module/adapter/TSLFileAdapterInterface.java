/*
 * Declares saved-file and document operations; every method takes a Context, a fastjson JSONObject
 * of options and a bridge callback, and returns void, so results reach the caller through that
 * callback rather than a return value.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLFileAdapterInterface {
    /**
     * All per-call parameters travel inside the options object; the interface fixes no keys, so
     * caller and implementation must agree on them.
     */
    void getSavedFileList(Context context, JSONObject options, TSLCallAdapterInterface function);
    void getSavedFileInfo(Context context, JSONObject options, TSLCallAdapterInterface function);
    void removeSavedFile(Context context, JSONObject options, TSLCallAdapterInterface function);
    void saveFile(Context context, JSONObject options, TSLCallAdapterInterface function);
    void getFileInfo(Context context, JSONObject options, TSLCallAdapterInterface function);
    void openDocument(Context context, JSONObject options, TSLCallAdapterInterface function);
}
