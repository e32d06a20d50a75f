/*
 * Declares a voice player started from a Context and fastjson options with a bridge callback;
 * pausing and stopping take no arguments.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLPlayerAdapterInterface {

    void playVoice(Context context, JSONObject options, TSLCallAdapterInterface function);

    void pauseVoice();

    void stopVoice();
}
