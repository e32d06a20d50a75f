/*
 * Serves Weex requests for local files straight from disk and hands every other request to the
 * default network adapter. Local reads run synchronously on the calling thread and report through
 * the same start and finish callbacks: status 200 with the whole file as bytes, or 404 with the
 * exception message.
 */
package com.lanrelor.mrdc.teslacore.adapter;

import android.net.Uri;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Weex网络适配器：本地包里的文件（file:// 或绝对路径）直接从磁盘读取，其余请求走网络
 */
public class InterceptWXHttpAdapter extends DefaultWXHttpAdapter {

    @Override
    public void sendRequest(WXRequest request, OnHttpListener listener) {
        Uri uri = Uri.parse(request.url);
        boolean local = "file".equals(uri.getScheme()) || (uri.getScheme() == null && request.url.startsWith("/"));
        if (!local) {
            super.sendRequest(request, listener);
            return;
        }
        if (listener != null) {
            listener.onHttpStart();
        }
        WXResponse response = new WXResponse();
        try (InputStream in = new FileInputStream(uri.getPath())) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1 at end of file.
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            response.statusCode = "200";
            response.originalData = buffer.toByteArray();
        } catch (IOException e) {
            // Every I/O failure, not only a missing file, is reported as 404.
            response.statusCode = "404";
            response.errorCode = "404";
            response.errorMsg = e.getMessage();
        }
        if (listener != null) {
            listener.onHttpFinish(response);
        }
    }
}
