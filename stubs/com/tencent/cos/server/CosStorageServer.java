/*
 * Objects are kept only in memory, keyed by the path after /files/v2, so a second POST to the same
 * path replaces both the bytes and the headers. request_id counts the JSON answers that were built
 * without an exception. An exception while handling answers 500 with whatever JSON had been built
 * so far.
 */
package com.tencent.cos.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Tencent COS storage service: a small object store on loopback (port 0).
 * POST /files/v2/{appid}/{bucket}/{path} with a non-empty Authorization stores the body and answers
 * {code:0, message, request_id, data{access_url, resource_path, url}}; a missing sign answers code
 * -133. GET of an access_url returns the stored bytes. Point the client at it with
 * System.setProperty("cos.server", server.baseUrl()).
 */
public class CosStorageServer {
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    public CosStorageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored bytes of resource path /{appid}/{bucket}/{path}, or null. */
    public byte[] object(String resourcePath) {
        return objects.get(resourcePath);
    }

    /** The request headers the object was stored with (names in lower case), or null. */
    public Map<String, String> headers(String resourcePath) {
        return headers.get(resourcePath);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/files/v2/")) {
                String resourcePath = path.substring("/files/v2".length());
                String sign = exchange.getRequestHeaders().getFirst("Authorization");
                if (sign == null || sign.isEmpty()) {
                    status = 403;
                    answer.put("code", -133).put("message", "ERROR_CMD_COS_SIGN_INVALID");
                } else {
                    objects.put(resourcePath, readAll(exchange.getRequestBody()));
                    Map<String, String> h = new ConcurrentHashMap<>();
                    for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
                        // Only the first value of a repeated header is kept.
                        h.put(e.getKey().toLowerCase(), e.getValue().get(0));
                    }
                    headers.put(resourcePath, h);
                    String accessUrl = baseUrl() + resourcePath;
                    answer.put("code", 0).put("message", "SUCCESS")
                            .put("data", new JSONObject().put("access_url", accessUrl)
                                    .put("resource_path", resourcePath).put("url", accessUrl));
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(path)) {
                byte[] body = objects.get(path);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                return;
            } else {
                status = 404;
                answer.put("code", -197).put("message", "ERROR_RESOURCE_NOT_FOUND");
            }
            answer.put("request_id", String.valueOf(requests.incrementAndGet()));
        } catch (Exception e) {
            status = 500;
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
