/*
 * The sign is decrypted before the method is checked, so any exception there or in body parsing
 * yields code 401, and every reply goes out with HTTP status 200, the real code in the JSON.
 * Binding a uid again replaces its cid. query drops pairs with no '=' or an empty name.
 */
package standin;

import cn.hutool.crypto.SecureUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push bind server (the app's push API, not reachable here). Listens on
 * 127.0.0.1 (port 0 = any free port). POST {base}/uid?app_id&sign&nonce&timestamp with a JSON
 * body {"uid","cid","thirdPartyName"}; sign must be Base64 AES (key = the app's secret) of
 * app_id + timestamp + nonce. Answers {"code","msg"}: 200 bound, 401 bad app id or sign,
 * 400 no uid/cid. Keeps uid -> cid.
 */
public class PushBindServer {
    private final String appId;
    private final String secret;
    private final Map<String, String> bindings = new ConcurrentHashMap<>();
    private HttpServer server;

    public PushBindServer(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    public PushBindServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/uid", this::bind);
        server.start();
        return this;
    }

    /** The base url to give the app (GeTuiManager.setBaseUrl / bindUid's "baseurl"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String cidOf(String uid) {
        return bindings.get(uid);
    }

    public void stop() {
        server.stop(0);
    }

    private void bind(HttpExchange ex) throws IOException {
        int code;
        String msg;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String plain = q.get("sign") == null ? null
                    : SecureUtil.aes(secret.getBytes()).decryptStr(q.get("sign"));
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                msg = "POST only";
            } else if (!appId.equals(q.get("app_id")) || plain == null
                    || !plain.equals(appId + q.get("timestamp") + q.get("nonce"))) {
                code = 401;
                msg = "sign error";
            } else {
                JSONObject body = new JSONObject(read(ex.getRequestBody()));
                String uid = body.optString("uid");
                String cid = body.optString("cid");
                if (uid.isEmpty() || cid.isEmpty()) {
                    code = 400;
                    msg = "uid and cid are required";
                } else {
                    bindings.put(uid, cid);
                    code = 200;
                    msg = "bound";
                }
            }
        } catch (Exception e) {
            code = 401;
            msg = "sign error";
        }
        byte[] out = ("{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }
}
