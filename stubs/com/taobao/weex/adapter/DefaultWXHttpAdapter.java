// Stand-in for the Weex SDK's default HTTP adapter (not served): runs the request with
// HttpURLConnection on a background thread.
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultWXHttpAdapter implements IWXHttpAdapter {

    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
        if (listener != null) {
            listener.onHttpStart();
        }
        // Each request starts its own new thread here, whereas the SDK's default adapter hands
        // requests to a shared executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXResponse response = new WXResponse();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                    connection.setConnectTimeout(request.timeoutMs);
                    connection.setReadTimeout(request.timeoutMs);
                    connection.setRequestMethod(request.method == null ? "GET" : request.method);
                    if (request.paramMap != null) {
                        for (Map.Entry<String, String> e : request.paramMap.entrySet()) {
                            connection.addRequestProperty(e.getKey(), e.getValue());
                        }
                    }
                    if (request.body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(request.body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    if (listener != null) {
                        listener.onHeadersReceived(code, connection.getHeaderFields());
                    }
                    response.statusCode = String.valueOf(code);
                    InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] chunk = new byte[4096];
                        int n;
                        while ((n = in.read(chunk)) != -1) {
                            buffer.write(chunk, 0, n);
                            if (listener != null) {
                                listener.onHttpResponseProgress(buffer.size());
                            }
                        }
                        in.close();
                    }
                    if (code >= 200 && code < 300) {
                        response.originalData = buffer.toByteArray();
                    } else {
                        response.errorMsg = buffer.toString("UTF-8");
                    }
                } catch (Exception e) {
                    response.statusCode = "-1";
                    response.errorCode = "-1";
                    response.errorMsg = e.getMessage();
                }
                if (listener != null) {
                    listener.onHttpFinish(response);
                }
            }
        }).start();
    }
}
