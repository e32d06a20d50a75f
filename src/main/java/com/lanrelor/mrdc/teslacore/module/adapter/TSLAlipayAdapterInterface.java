/*
 * Declares the one payment entry point an Alipay integration must supply: it takes an Android
 * Context, the payment information as a single String, and a bridge callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLAlipayAdapterInterface {
    void aliPay(Context context, String payInfo, TSLCallAdapterInterface function);
}
