/*
 * Feeds synthetic native DNS and socket events into the collector singleton. It then polls
 * resultRecords until the record for a socket id is finished, and checks what buildUploadList or
 * the next upload makes of it. Events are handled on the collector's own handler, started with the
 * agent in setUp, so each test must wait before it reads results.
 */
package welvilio.netcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrelor.tesla.bragent.AgentHarness;
import com.lanrelor.tesla.bragent.BRAgentModule;
import com.welvilio.agent.android.Agent;
import com.welvilio.net.format.DnsEventData;
import com.welvilio.net.format.SocketEventData;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welvilio.record.NetRecord;

/** Native DNS and socket events become the network results of the next upload. */
@RunWith(RobolectricTestRunner.class)
public class NetResultCollectorTest {
    private static final int IP = 10 | 5 << 24;   // 10.0.0.5, first octet in the low byte
    private NetResultCollector collector;
    private long sec;

    private BRAgentModule module;

    @Before
    public void setUp() throws Exception {
        module = AgentHarness.module();   // the agent's start starts the collector's handler
        collector = NetResultCollector.getInstance();
        sec = Agent.getInstance().getStartTimeMs() / 1000 + 10;
    }

    private SocketEventData socket(int type, int s, int localPort, int remotePort, int usec, String content) {
        return new SocketEventData(sec, usec, sec, usec + 1000, 0, 1, 1, type, s, IP + 1, localPort, IP,
                remotePort, content == null ? null : content.getBytes());
    }

    /**
     * Polls every 20 ms for up to 10 seconds and fails the test if the record never finishes. Each
     * pass scans a toArray copy, so the handler can keep changing the list while it is read.
     */
    private NetRecord waitFinished(int socketId) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Object record : collector.resultRecords.toArray()) {
                if (((NetRecord) record).getSocketId() == socketId && ((NetRecord) record).finished) {
                    return (NetRecord) record;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("events not handled");
    }

    @Test
    public void httpExchangeBecomesOneResultWithItsLookupInTheNextUpload() throws Exception {
        // The lookup's address equals the socket's remote IP. Its span, from 0 to 3000
        // microseconds, is the dnsTime the result is expected to carry.
        assertTrue(collector.addDnsEvent(new DnsEventData(sec, 0, sec, 3000, 0, 1, 1, 0, null, "api.example", new int[] {IP})));
        assertTrue(collector.addSocketEvent(socket(2, 7, 40000, 80, 5000, null)));
        collector.addSocketEvent(socket(5, 7, 40000, 80, 10000, "GET /items?id=1 HTTP/1.1\r\nHost: api.example\r\n\r\n"));
        collector.addSocketEvent(socket(7, 7, 40000, 80, 20000, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello"));
        collector.addSocketEvent(socket(9, 7, 40000, 80, 30000, null));
        waitFinished(7);

        module.upload();
        PBSDKTransfer.UploadData data = AgentHarness.nextUpload().request.getUploadDataRequest().getDatas(0);
        assertEquals(1, data.getNetResultsCount());
        PBSDKData.NetResult result = data.getNetResults(0);
        // The expected URL joins the Host header with the request line's path.
        assertEquals("http://api.example/items?id=1", result.getRequestUrl());
        assertEquals(200, result.getErrorId());
        assertEquals(3000, result.getDnsTimeUs());
        assertEquals(80, result.getTargetPort());
        assertTrue(result.getResponseDataSize() > 5);
    }

    @Test
    public void sslHandshakeTagsTheOnlyTcpRecord() throws Exception {
        // The connection opens on id 9, but the exchange is on id 19 over the same ports, 40001 to
        // 443. The test expects that single TCP record to be tagged SSL.
        collector.addSocketEvent(socket(2, 9, 40001, 443, 0, null));
        collector.addSocketEvent(socket(25, 19, 40001, 443, 1000, null));
        collector.addSocketEvent(socket(30, 19, 40001, 443, 2000, "GET /pay HTTP/1.1\r\nHost: pay.example\r\n\r\n"));
        collector.addSocketEvent(socket(31, 19, 40001, 443, 3000, "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"));
        collector.addSocketEvent(socket(9, 19, 40001, 443, 4000, null));
        NetRecord record = waitFinished(19);
        assertTrue(record.isSsl());

        // Reads results straight from buildUploadList instead of an upload. Index 0 relies on this
        // record's result coming first.
        PBSDKData.NetResult.Builder result = (PBSDKData.NetResult.Builder) collector.buildUploadList().get(0);
        assertEquals("https://pay.example/pay", result.getRequestUrl());
        assertEquals(404, result.getErrorId());
    }

    @Test
    public void aFinishedExchangeLeavesTheRecordsOnceItsResultsAreTaken() throws Exception {
        collector.addSocketEvent(socket(2, 11, 40002, 80, 0, null));
        collector.addSocketEvent(socket(5, 11, 40002, 80, 1000, "GET /once HTTP/1.1\r\nHost: api.example\r\n\r\n"));
        collector.addSocketEvent(socket(7, 11, 40002, 80, 2000, "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n"));
        collector.addSocketEvent(socket(9, 11, 40002, 80, 3000, null));
        NetRecord record = waitFinished(11);

        // Called twice; only after the second call is the finished record expected to be gone from
        // resultRecords.
        collector.buildUploadList();
        collector.buildUploadList();
        assertFalse(collector.resultRecords.contains(record));
    }
}
