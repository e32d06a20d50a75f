/*
 * Declares the network layer: get, postJson and postForm take NetParams and a
 * RequestCallbackInterface, download and upload take a DownloadCallbackInterface, and every
 * request method also returns a String.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.net.RequestCallbackInterface;

public interface TSLNetAdapterInterface {
    String get(NetParams params, RequestCallbackInterface callback);
    String postJson(NetParams params, RequestCallbackInterface callback);
    String postForm(NetParams params, RequestCallbackInterface callback);
    String download(NetParams params, DownloadCallbackInterface callback);
    String upload(NetParams params, DownloadCallbackInterface callback);
    /**
     * Returns an int network type whose codes are not defined by this interface.
     */
    int networkType(Context context);
    /**
     * Abort is addressed by a URL string alone.
     */
    void abort(String url);
}
