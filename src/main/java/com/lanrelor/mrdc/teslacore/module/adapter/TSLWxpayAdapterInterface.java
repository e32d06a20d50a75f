/*
 * Declares the WeChat Pay entry point; unlike the Alipay contract, payment information arrives as
 * a JSONObject rather than a String.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLWxpayAdapterInterface {
    void wxPay(Context context, JSONObject payInfo, TSLCallAdapterInterface function);

}
