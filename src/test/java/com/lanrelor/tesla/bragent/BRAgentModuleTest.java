/*
 * Checks the tsl-bragent module's start, config fetch, uploads and statistics through
 * AgentHarness. AgentHarness starts the agent and a local collector only once per JVM, so all
 * tests share one agent and its applied config. Each AgentHarness.module() call puts the device on
 * Wi-Fi and empties the collector's upload queue, so nextUpload, which waits up to 20 seconds,
 * returns only uploads made after that call.
 */
package com.lanrelor.tesla.bragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvilio.agent.android.Agent;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CollectorServer;
import welvilio.com.welvilio.agent.android.harvest.ConfigResponseHandler;
import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.com.welvilio.agent.android.harvest.UploadResponseHandler;
import welvilio.upload.HttpRequest;
import welvilio.upload.HttpUploader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/** Start and config, upload and statistics through tsl-bragent. */
@RunWith(RobolectricTestRunner.class)
public class BRAgentModuleTest {

    @Test
    public void startFetchesAndAppliesTheConfig() throws Exception {
        AgentHarness.module();
        CollectorServer collector = AgentHarness.collector;
        // The collector's config requests are never cleared and the agent starts only once, so the
        // count is 1 whichever test runs first.
        assertEquals(1, collector.configRequests().size());
        PBSDKTransfer.SDKRequest request = collector.configRequests().get(0);
        assertEquals("token-1", request.getHeader().getAppKey());
        assertEquals("c1", request.getHeader().getChannelId());
        assertEquals(Agent.context.getPackageName(), request.getConfigRequest().getPackageName());

        ConfigResponseHandler config = HarvestManager.getInstance().getHarvester().getConfigHandler();
        assertTrue(config.isConfigValid());
        // The result address, stat main id "s1" and the next interval of 5 all come from the
        // collector's config answer; the -1 default would show that nothing was stored.
        assertEquals(collector.url() + "/upload/", config.getResultAddress());
        assertEquals("s1", config.getStatMainId());
        assertEquals(5, Agent.context.getSharedPreferences("ConIntervalSP", 0).getInt("nextConInterval", -1));
    }

    @Test
    public void uploadIsCarriedToTheCollector() throws Exception {
        AgentHarness.module().upload();
        CollectorServer.Upload upload = AgentHarness.nextUpload();
        assertNotNull(upload);
        PBSDKTransfer.UploadDataRequest data = upload.request.getUploadDataRequest();
        // brKey is the stat main id joined by "_" to the last data item's monitor time; key is the
        // token joined by "_" to the harvester id.
        assertEquals("s1_" + data.getDatas(data.getDatasCount() - 1).getMonitorTime(), upload.brKey);
        assertEquals("token-1_" + HarvestManager.getInstance().getHarvester().getId(), upload.key);
        assertEquals("token-1", upload.request.getHeader().getAppKey());
        assertEquals("s1", data.getDatas(0).getStatmainid());
        // The upload response is handled asynchronously, so the test polls for up to 5 seconds
        // before checking the trace flag the collector returned.
        long end = System.currentTimeMillis() + 5000;
        while (!UploadResponseHandler.getInstance().hasResponseReceived() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(UploadResponseHandler.getInstance().isNeedTrace());
        assertTrue(UploadResponseHandler.getInstance().hasResponseReceived());
    }

    @Test
    public void anUploadThatCannotBePostedEndsTheSendAndStaysQueued() throws Exception {
        AgentHarness.module();
        Queue<HttpRequest> queue = new LinkedList<>();
        // Queues an upload with an empty body to the collector's upload address.
        queue.add(new HttpRequest(AgentHarness.collector.url() + "/upload/", "k", "s1_1", 0, new byte[0], null));
        // sendQueue runs on a daemon thread and is joined for at most 10 seconds, so a hung send
        // fails the assertion instead of blocking the test run. After it returns, the request is
        // still queued.
        Thread send = new Thread(() -> new HttpUploader().sendQueue(queue));
        send.setDaemon(true);
        send.start();
        send.join(10000);
        assertFalse(send.isAlive());
        assertEquals(1, queue.size());
    }

    @Test
    public void statisticsAreCarriedByTheNextUpload() throws Exception {
        BRAgentModule module = AgentHarness.module();
        // Three events are recorded in order: page start (type 1), a custom event (type 0) and
        // page end (type 2). The later assertions check those types by position.
        module.onMemberId("m-7");
        module.onPageStart(map("pageId", "p1", "pageName", "Home"));
        module.onEvent(map("eventId", "e1", "eventName", "Buy"));
        module.onPageEnd(map("pageId", "p1", "pageName", "Home"));
        module.setUserInfo(map("name", "li", "level", 3));
        module.upload();

        PBSDKTransfer.UploadData data = AgentHarness.nextUpload().request.getUploadDataRequest().getDatas(0);
        assertEquals("m-7", data.getMemberId());
        List<PBSDKData.StatEvent> events = data.getEventsList();
        assertEquals(3, events.size());
        assertEquals(1, events.get(0).getType());
        assertEquals("Home", events.get(0).getName());
        assertEquals("e1", events.get(1).getId());
        assertEquals(0, events.get(1).getType());
        assertEquals(2, events.get(2).getType());
        assertEquals("li", data.getUserInfoMap().get("name"));
        // User info values are sent as strings, so the integer 3 arrives as "3".
        assertEquals("3", data.getUserInfoMap().get("level"));

        // events go once; the member id stays with every upload
        module.upload();
        PBSDKTransfer.UploadData next = AgentHarness.nextUpload().request.getUploadDataRequest().getDatas(0);
        assertEquals(0, next.getEventsCount());
        assertEquals("m-7", next.getMemberId());
    }

    /**
     * Takes alternating keys and values, so kv[0], kv[1] becomes one entry. Keys are cast to
     * String, and an odd-length argument list fails on the missing last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
