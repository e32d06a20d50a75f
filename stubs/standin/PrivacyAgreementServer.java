/*
 * publish fills the map that get reads, keyed appid/type, so publishing again for the same key
 * replaces the agreement; records hands back a copy made under the lock. Query and form parsing
 * reuse PushBindServer's helpers, and every reply is sent with HTTP status 200.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the privacy agreement server (not reachable here). Listens on 127.0.0.1 (port 0 =
 * any free port; the app's assets/app.json names hosts.privacyUrl).
 * GET  /privacy/agreement/get_privacy_agreement?appid&version&type answers
 *      {"code":200,"data":{"id","version","popupName","content"}} while the published agreement of
 *      that appid and type is newer than version (empty = none agreed), {"code":200} otherwise.
 * POST /privacy/agreement/add_privacy_agreement_record (form appid, privacyAgreementId, udid)
 *      keeps the record and answers {"code":200,"msg":"ok"}.
 */
public class PrivacyAgreementServer {
    private final Map<String, String[]> agreements = new ConcurrentHashMap<>();
    private final List<Map<String, String>> records = new ArrayList<>();
    private HttpServer server;

    public PrivacyAgreementServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/privacy/agreement/get_privacy_agreement", this::get);
        server.createContext("/privacy/agreement/add_privacy_agreement_record", this::record);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes agreement id/version for appid and type (1 privacy, 2 minors). */
    public void publish(String appid, int type, String id, String version, String popupName, String content) {
        agreements.put(appid + "/" + type, new String[]{id, version, popupName, content});
    }

    public List<Map<String, String>> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private void get(HttpExchange ex) throws IOException {
        Map<String, String> q = PushBindServer.query(ex.getRequestURI().getRawQuery());
        String[] a = agreements.get(q.get("appid") + "/" + q.get("type"));
        String version = q.get("version") == null ? "" : q.get("version");
        if (a != null && (version.isEmpty() || compare(a[1], version) > 0)) {
            reply(ex, "{\"code\":200,\"data\":{\"id\":" + JSONObject.quote(a[0]) + ",\"version\":" + JSONObject.quote(a[1])
                    + ",\"popupName\":" + JSONObject.quote(a[2]) + ",\"content\":" + JSONObject.quote(a[3]) + "}}");
        } else {
            reply(ex, "{\"code\":200}");
        }
    }

    private void record(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, "{\"code\":405,\"msg\":\"POST only\"}");
            return;
        }
        Map<String, String> form = PushBindServer.query(PushBindServer.read(ex.getRequestBody()));
        synchronized (records) {
            records.add(form);
        }
        reply(ex, "{\"code\":200,\"msg\":\"ok\"}");
    }

    /** Dotted versions compared part by part, numerically where both parts are numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", r = i < y.length ? y[i] : "0";
            // Missing parts count as 0, so 1.2 equals 1.2.0, and 1.10 beats 1.9 numerically.
            int c = p.matches("\\d+") && r.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(r)) : p.compareTo(r);
            if (c != 0) return c;
        }
        return 0;
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] out = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
