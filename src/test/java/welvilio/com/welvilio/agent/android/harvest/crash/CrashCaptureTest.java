/*
 * Throws an uncaught exception on a thread of its own once the agent module is set up. It then
 * reads the next captured upload and checks three things: the one crash log, the quit flag on the
 * activity result, and that no crash builder is left pending.
 */
package welvilio.com.welvilio.agent.android.harvest.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrelor.tesla.bragent.AgentHarness;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With CrashReportingEnabled an uncaught exception becomes a CrashLog that is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    @Test
    public void uncaughtExceptionIsRecordedAndUploaded() throws Exception {
        AgentHarness.module();
        // no activity has been recorded: the crash's activity trail is empty
        Thread crasher = new Thread(() -> {
            // The cause, not the wrapper, is expected as both causedBy and the exception name.
            throw new IllegalStateException("wrapper", new IllegalArgumentException("bad input"));
        }, "crasher");
        crasher.start();
        // Waits up to 30 seconds for the crasher to end; join does not pass on the thread's
        // exception.
        crasher.join(30000);

        PBSDKTransfer.UploadData data = AgentHarness.nextUpload().request.getUploadDataRequest().getDatas(0);
        assertEquals(1, data.getCrashLogsCount());
        PBSDKData.CrashLog crash = data.getCrashLogs(0);
        assertEquals("Caused by: java.lang.IllegalArgumentException:bad input", crash.getCausedBy());
        assertEquals("IllegalArgumentException", crash.getExceptionName());
        assertTrue(crash.getErrordump().contains("at " + CrashCaptureTest.class.getName()));
        assertEquals("", crash.getActivityStream());
        assertEquals(36, crash.getCrashGuid().length());
        assertTrue(data.getActionActivityResult(0).getIsQuit());
        assertEquals(null, CrashInfo.takePendingBuilder());
    }
}
