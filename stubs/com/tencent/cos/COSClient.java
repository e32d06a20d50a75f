/*
 * Streams the file in 8 KB chunks, calling onProgress after each one, then parses the response
 * body as JSON whether the status is an error or not. Any exception, including an empty or
 * unparsable body, becomes code -1 with the exception text as msg. Only code 0 reaches onSuccess,
 * every other result goes to onFailed, and onCancel is never called.
 */
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the Tencent COS v4 Android SDK (not served): putObject sends the file to
 * POST {server}/files/v2/{appid}/{bucket}{cosPath} (Authorization = the request's sign) and reports
 * the JSON answer {code, message, request_id, data{access_url, resource_path, url}} to the
 * request's listener. It runs on the calling thread.
 */
public class COSClient {
    private final String appid;
    private final COSConfig config;

    public COSClient(Context context, String appid, COSConfig config, String persistenceId) {
        this.appid = appid;
        this.config = config;
    }

    public PutObjectResult putObject(PutObjectRequest request) {
        PutObjectResult result = new PutObjectResult();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(config.getServer() + "/files/v2/" + appid + "/" + request.getBucket() + request.getCosPath());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Authorization", request.getSign());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            for (Map.Entry<String, String> header : request.getCustomerHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            try (InputStream in = new FileInputStream(request.getSrcPath()); OutputStream out = conn.getOutputStream()) {
                long total = new java.io.File(request.getSrcPath()).length(), sent = 0;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (request.getListener() != null) request.getListener().onProgress(request, sent, total);
                }
            }
            int status = conn.getResponseCode();
            InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (body != null && (n = body.read(buffer)) > 0) bytes.write(buffer, 0, n);
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            result.code = json.optInt("code", -1);
            result.msg = json.optString("message");
            result.requestId = json.optString("request_id");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.access_url = data.optString("access_url", null);
                result.resource_path = data.optString("resource_path", null);
                result.url = data.optString("url", null);
            }
        } catch (Exception e) {
            result.code = -1;
            result.msg = e.toString();
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (request.getListener() != null) {
            if (result.code == 0) request.getListener().onSuccess(request, result);
            else request.getListener().onFailed(request, result);
        }
        return result;
    }
}
