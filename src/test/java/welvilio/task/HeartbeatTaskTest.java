/*
 * Runs the heartbeat task directly and checks that the next captured upload carries traffic usage
 * and network results. It also runs the choreographer stop task on a daemon thread and checks that
 * the thread ends within ten seconds.
 */
package welvilio.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Choreographer;

import com.lanrelor.tesla.bragent.AgentHarness;
import com.welvilio.sdk.proto.PBSDKTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welvilio.com.welvilio.agent.android.AgentRuntime;
import welvilio.logging.LoggerFactory;

/**
 * The heartbeat (scheduled from the config's recovery cycle) makes a timed upload; the
 * choreographer stop task gives its timer thread back.
 */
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

    @Test
    public void choreographerStopTaskReturnsToItsTimerThread() throws Exception {
        // The shared static choreographer is swapped for this thread's instance and put back
        // afterwards, so other tests see the old value.
        Choreographer before = AgentRuntime.choreographer;
        AgentRuntime.choreographer = Choreographer.getInstance();
        Thread timer = new Thread(() -> new ChoreographerStopTask(LoggerFactory.getLogger()).run());
        // A daemon thread cannot keep the JVM alive if it never returns; the assertion fails
        // instead.
        timer.setDaemon(true);
        timer.start();
        timer.join(10000);
        AgentRuntime.choreographer = before;
        assertFalse(timer.isAlive());
    }
}
