package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.com.welvilio.agent.android.CommonUtils;
import welvilio.com.welvilio.agent.android.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the monitoring agent's collector server (not reachable here). Listens on
 * 127.0.0.1 (port 0 = any free port); the agent is pointed at it with ConfigUrl = url() + "/config".
 * POST /config: a plain SDKRequest{header, configRequest}; answers SDKResponse{configResponse}
 * with a new stat main id, a device key for it and the result address url() + "/upload".
 * POST /upload/?key=appKey_deviceId with header brkey "statMainId_monitorTime": the body is
 * decrypted with the device key of that stat main id, gunzipped and parsed as an SDKRequest, which
 * is kept; answers SDKResponse{uploadDataResponse{needTrace, 0}}. A body that does not decrypt or
 * parse gets 400.
 */
public class CollectorServer {
    /** One upload as it came. */
    public static final class Upload {
        public final String key;
        public final String brKey;
        public final PBSDKTransfer.SDKRequest request;

        Upload(String key, String brKey, PBSDKTransfer.SDKRequest request) {
            this.key = key;
            this.brKey = brKey;
            this.request = request;
        }
    }

    private final AtomicInteger statMainIds = new AtomicInteger();
    private final Map<String, String> deviceKeys = new ConcurrentHashMap<>();
    private final List<PBSDKTransfer.SDKRequest> configRequests = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Upload> uploads = new LinkedBlockingQueue<>();
    private HttpServer server;

    public CollectorServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", this::config);
        server.createContext("/upload", this::upload);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<PBSDKTransfer.SDKRequest> configRequests() {
        return configRequests;
    }

    /** The uploads received, in order; take() waits for the next. */
    public BlockingQueue<Upload> uploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange ex) throws IOException {
        PBSDKTransfer.SDKRequest request;
        try {
            request = PBSDKTransfer.SDKRequest.parseFrom(read(ex.getRequestBody()));
        } catch (IOException e) {
            answer(ex, 400, new byte[0]);
            return;
        }
        configRequests.add(request);
        String statMainId = "s" + statMainIds.incrementAndGet();
        String deviceKey = UUID.randomUUID().toString();
        deviceKeys.put(statMainId, deviceKey);
        PBSDKTransfer.ConfigResponse config = PBSDKTransfer.ConfigResponse.newBuilder()
                .setResponseCode(0).setNeedTrace(true).setNeedActionTrace(true)
                .setDevicekey(deviceKey).setStatmainid(statMainId)
                .setPingAddress("127.0.0.1:" + server.getAddress().getPort())
                .setResultAddress(url() + "/upload")
                .setMonitorTime(System.currentTimeMillis()).setNextConInterval(5).build();
        answer(ex, 200, PBSDKTransfer.SDKResponse.newBuilder().setConfigResponse(config).build().toByteArray());
    }

    private void upload(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String key = query != null && query.startsWith("key=") ? query.substring(4) : null;
        String brKey = ex.getRequestHeaders().getFirst("brkey");
        String deviceKey = brKey == null || brKey.lastIndexOf('_') < 0 ? null
                : deviceKeys.get(brKey.substring(0, brKey.lastIndexOf('_')));
        byte[] body = read(ex.getRequestBody());
        PBSDKTransfer.SDKRequest request;
        try {
            request = PBSDKTransfer.SDKRequest.parseFrom(CommonUtils.decompress(CryptoUtils.decrypt(body, deviceKey)));
        } catch (Exception e) {
            answer(ex, 400, new byte[0]);
            return;
        }
        uploads.add(new Upload(key, brKey, request));
        PBSDKTransfer.UploadDataResponse response = PBSDKTransfer.UploadDataResponse.newBuilder()
                .setNeedTrace(true).setResponseCode(0).build();
        answer(ex, 200, PBSDKTransfer.SDKResponse.newBuilder().setUploadDataResponse(response).build().toByteArray());
    }

    private static void answer(HttpExchange ex, int code, byte[] out) throws IOException {
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
