/*
 * Performs HTTP GET, JSON POST, form POST, file download and multipart upload with OkHttp, and
 * reports the device's current network class. Every request passes through enqueue. enqueue copies
 * the shared client with the request's timeout, records the Call in the calls map under the params
 * URL, queues it asynchronously and returns that URL. abort later cancels every in-flight call
 * recorded under a URL. Response handling is pluggable: TextHandler reads the body as a string,
 * while download supplies a Handler that streams the body to a file with progress. Invalid URLs
 * and missing files are rejected through onFail with code -1 before anything is queued.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNetAdapterInterface;
import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.net.RequestCallbackInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp 3 网络适配器。请求均为异步，结果通过回调返回；返回值为请求地址，abort按地址取消请求。
 */
public class TSLNetAdapterIml implements TSLNetAdapterInterface {

    /** networkType 的取值 */
    public static final int NETWORK_NONE = 0;
    /**
     * These are the return values of networkType. NETWORK_UNKNOWN covers links that are neither
     * Wi-Fi nor mobile, as well as mobile subtypes not listed in the switch.
     */
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;
    public static final int NETWORK_UNKNOWN = 6;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * This empty header set goes to onFail whenever no response exists, so callbacks still receive
     * a non-null Headers object.
     */
    private static final Headers NO_HEADERS = new Headers.Builder().build();

    /**
     * This is the base client; enqueue derives a per-request copy from it with newBuilder, and the
     * copy shares this client's connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Holds in-flight calls keyed by the params URL string, with a list per key because several
     * requests may share one URL. Every access synchronizes on the map itself, because OkHttp
     * callback threads remove entries while callers add them.
     */
    private final Map<String, List<Call>> calls = new HashMap<>();

    @Override
    public String get(NetParams params, RequestCallbackInterface callback) {
        HttpUrl url = HttpUrl.parse(params.getUrl());
        // An unparseable URL fails at once without queueing anything, and the raw URL string is
        // still returned as the request key.
        if (url == null) {
            callback.onFail("invalid url " + params.getUrl(), -1, NO_HEADERS);
            return params.getUrl();
        }
        // data 为JSON对象时作为查询参数，否则原样拼接为查询串
        String data = params.getData();
        if (!TextUtils.isEmpty(data)) {
            HttpUrl.Builder builder = url.newBuilder();
            if (data.trim().startsWith("{")) {
                for (Map.Entry<String, Object> e : JSON.parseObject(data).entrySet()) {
                    // Each value is stringified: a nested object becomes its JSON text and a null
                    // value becomes the text "null".
                    builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            } else {
                builder.encodedQuery(url.encodedQuery() == null ? data : url.encodedQuery() + "&" + data);
            }
            url = builder.build();
        }
        // No method is set, so the builder's default GET with no body is used.
        return enqueue(params, requestBuilder(params).url(url).build(), new TextHandler(callback));
    }

    @Override
    public String postJson(NetParams params, RequestCallbackInterface callback) {
        // The data string is sent as it stands as a JSON body, with a UTF-8 charset in the content
        // type.
        RequestBody body = RequestBody.create(JSON_TYPE, params.getData());
        return send(params, "POST", body, callback);
    }

    @Override
    public String postForm(NetParams params, RequestCallbackInterface callback) {
        // The raw data string is used only when formData is empty; once formData has any entry,
        // data is ignored.
        if (params.getFormData().isEmpty() && !TextUtils.isEmpty(params.getData())) {
            // data given as a string is the urlencoded body as it stands
            return send(params, "POST", RequestBody.create(FORM_TYPE, params.getData()), callback);
        }
        // FormBody form-encodes each stringified value, and an empty map yields an empty form
        // body.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> e : params.getFormData().entrySet()) {
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return send(params, "POST", form.build(), callback);
    }

    @Override
    public String download(final NetParams params, final DownloadCallbackInterface callback) {
        if (TextUtils.isEmpty(params.getFilePath())) {
            callback.onFail("filePath is empty", -1, NO_HEADERS);
            return params.getUrl();
        }
        final DownloadCallbackInterface listener = callback;
        // Passes a null body with GET through the generic send, but swaps TextHandler for a
        // Handler that writes to disk. Its callback field holds the same
        // DownloadCallbackInterface, so URL and network failures reach it through onFail.
        return send(params, "GET", null, new Handler(callback) {
            @Override
            void onResponse(Response response) throws IOException {
                // For a non-2xx status, only the status message is reported and no file is
                // written; enqueue still closes the response.
                if (!response.isSuccessful()) {
                    callback.onFail(response.message(), response.code(), response.headers());
                    return;
                }
                File file = new File(params.getFilePath());
                // getParentFile is null for a bare file name, in which case no directories need
                // creating.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                long done = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Progress is reported after each chunk as the total bytes, the bytes so
                        // far and a percentage. For example, total 20000 and done 8192 give
                        // 8192*100/20000 = 40; when the length is unknown (total -1), the
                        // percentage stays 0.
                        listener.onProgress((int) total, (int) done, total > 0 ? (int) (done * 100 / total) : 0);
                    }
                }
                // This runs only after try-with-resources has closed both streams, so the file is
                // complete when its absolute path is reported. An IOException while copying skips
                // this line and reaches onFail through enqueue.
                callback.onSuccess(file.getAbsolutePath(), response.code(), response.headers());
            }
        });
    }

    @Override
    public String upload(NetParams params, DownloadCallbackInterface callback) {
        File file = new File(params.getFilePath());
        // The path must name an existing regular file; a directory or a missing path fails before
        // any request is made.
        if (!file.isFile()) {
            callback.onFail("file not found " + params.getFilePath(), -1, NO_HEADERS);
            return params.getUrl();
        }
        // The stringified text fields come first and the file part last, all in one
        // multipart/form-data body.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, ?> e : params.getFormData().entrySet()) {
            multipart.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
        }
        // The file part's field name defaults to "file" when params gives no name.
        String name = TextUtils.isEmpty(params.getName()) ? "file" : params.getName();
        multipart.addFormDataPart(name, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return send(params, "POST", multipart.build(), callback);
    }

    @Override
    public int networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        // Mobile links are classed by radio subtype: HSPAP counts as 3G, LTE and IWLAN as 4G and
        // NR as 5G, and any other subtype falls to NETWORK_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_UNKNOWN;
        }
    }

    @Override
    public void abort(String url) {
        List<Call> list;
        // The whole list is removed under the lock and the calls are cancelled outside it. Each
        // cancelled call then gets onFailure, where untrack finds no entry and the callback
        // receives "abort".
        synchronized (calls) {
            list = calls.remove(url);
        }
        if (list != null) {
            for (Call call : list) {
                call.cancel();
            }
        }
    }

    private Request.Builder requestBuilder(NetParams params) {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, Object> e : params.getHeaders().entrySet()) {
            // header() replaces any earlier value with the same name, so each header name carries
            // a single value.
            builder.header(e.getKey(), String.valueOf(e.getValue()));
        }
        return builder;
    }

    private String send(NetParams params, String method, RequestBody body, RequestCallbackInterface callback) {
        return send(params, method, body, new TextHandler(callback));
    }

    private String send(NetParams params, String method, RequestBody body, Handler handler) {
        HttpUrl url = HttpUrl.parse(params.getUrl());
        if (url == null) {
            handler.callback.onFail("invalid url " + params.getUrl(), -1, NO_HEADERS);
            return params.getUrl();
        }
        // method() accepts a null body for GET, which download relies on, while the POST paths
        // always pass a body.
        return enqueue(params, requestBuilder(params).url(url).method(method, body).build(), handler);
    }

    private String enqueue(NetParams params, Request request, final Handler handler) {
        final String url = params.getUrl();
        // 超时取自NetParams.timeout（秒）
        long timeout = params.getTimeout();
        // The timeout is in seconds and applies to connect, read and write alike; for example, 30
        // gives 30 s each. OkHttp treats 0 as no timeout.
        final Call call = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build()
                .newCall(request);
        // The call is recorded before it is queued, so an abort issued as soon as this method
        // returns can already find it.
        synchronized (calls) {
            List<Call> list = calls.get(url);
            if (list == null) {
                list = new ArrayList<>();
                calls.put(url, list);
            }
            list.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Untracking first means abort can no longer reach a call that has already
                // completed.
                untrack(url, call);
                // A cancelled call reports "abort"; otherwise the message is the exception's
                // message, or the text "null" when it has none.
                handler.callback.onFail(c.isCanceled() ? "abort" : String.valueOf(e.getMessage()), -1, NO_HEADERS);
            }

            @Override
            public void onResponse(Call c, Response response) {
                untrack(url, call);
                try {
                    // The handler runs on an OkHttp worker thread, and any IOException it throws,
                    // such as a read or write failure, is reported here with the response's status
                    // and headers.
                    handler.onResponse(response);
                } catch (IOException e) {
                    handler.callback.onFail(c.isCanceled() ? "abort" : String.valueOf(e.getMessage()), response.code(), response.headers());
                } finally {
                    // The response is closed on every path, including after a handler that
                    // returned early without reading the body.
                    response.close();
                }
            }
        });
        // The returned key is the params URL, not the URL with the query get appended, which
        // matches the key used in the calls map and by abort.
        return url;
    }

    private void untrack(String url, Call call) {
        synchronized (calls) {
            List<Call> list = calls.get(url);
            if (list != null) {
                list.remove(call);
                // Empty lists are dropped so that URLs with no in-flight calls do not stay in the
                // map.
                if (list.isEmpty()) {
                    calls.remove(url);
                }
            }
        }
    }

    /**
     * Holds the callback used for failures reported by send and enqueue, and turns a received
     * response into callback results.
     */
    private abstract static class Handler {
        final RequestCallbackInterface callback;

        Handler(RequestCallbackInterface callback) {
            this.callback = callback;
        }

        abstract void onResponse(Response response) throws IOException;
    }

    /** 响应体按文本返回：2xx 走 onSuccess，其余走 onFail */
    private static class TextHandler extends Handler {
        TextHandler(RequestCallbackInterface callback) {
            super(callback);
        }

        @Override
        void onResponse(Response response) throws IOException {
            // The whole body is read into memory before the status is checked, so error responses
            // also reach onFail with their body text.
            String text = response.body().string();
            if (response.isSuccessful()) {
                callback.onSuccess(text, response.code(), response.headers());
            } else {
                callback.onFail(text, response.code(), response.headers());
            }
        }
    }
}
