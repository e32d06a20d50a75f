/*
 * Declares Wi-Fi control: starting, stopping, scanning, cancelling auto-connect and connecting.
 * Each takes a Context, fastjson options and a bridge callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLWifiAdapterInterface {
    void startWifi(Context context, JSONObject options, TSLCallAdapterInterface function);

    void stopWifi(Context context, JSONObject options, TSLCallAdapterInterface function);

    void scanWifi(Context context, JSONObject options, TSLCallAdapterInterface function);

    void cancelAutoConnect(Context context, JSONObject options, TSLCallAdapterInterface function);

    void connectWifi(Context context, JSONObject options, TSLCallAdapterInterface function);
}
