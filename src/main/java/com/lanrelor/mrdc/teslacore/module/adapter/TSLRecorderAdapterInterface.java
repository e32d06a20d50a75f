/*
 * Declares a recorder whose start and stop each take a Context and report through a bridge
 * callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLRecorderAdapterInterface {
    void startRecord(Context context, TSLCallAdapterInterface function);

    void stopRecord(Context context, TSLCallAdapterInterface function);
}
