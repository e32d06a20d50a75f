/*
 * Declares QR operations: generating a code from text with size and colors, scanning, and decoding
 * given text, each reporting through a bridge callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLQRAdapterInterface {

    /**
     * Width and height are passed as Strings, while the foreground and background colors are ints.
     */
    void generateQR(Context context, String text, String width, String height, int colorFg, int colorBg, TSLCallAdapterInterface function);

    void scanCode(Context context, TSLCallAdapterInterface function);

    void decScan(Context context, String textToDec, TSLCallAdapterInterface function);

}
