package welvilio.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrelor.tesla.bragent.AgentHarness;
import com.welvilio.sdk.proto.PBSDKTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M6: the heartbeat (scheduled from the config's recovery cycle) makes a timed upload. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTaskTest {

    @Test
    public void heartbeatInTheForegroundUploads() throws Exception {
        AgentHarness.module();
        new HeartbeatTask().run();
        PBSDKTransfer.UploadDataRequest request = AgentHarness.nextUpload().request.getUploadDataRequest();
        assertNotNull(request);
        assertTrue(request.hasTrafficUsage());
        assertTrue(request.getDatas(0).getNetResultsCount() > 0);
    }
}
