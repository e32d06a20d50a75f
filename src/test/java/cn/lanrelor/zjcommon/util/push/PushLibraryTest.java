/*
 * Robolectric tests of the push helpers against a local PushBindServer and the test-side
 * PushService. They cover binding a user id, showing pushed messages as notifications, and
 * suppressing them. setUp clears the static PushConfig and NotificationTool state and
 * re-initialises the GeTuiManager singleton with the server's URL before each test, and tearDown
 * stops the server. Notifications can appear after send returns, so tests poll for them with
 * waitForNotification.
 */
package cn.lanrelor.zjcommon.util.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import cn.lanrelor.zjcommon.util.push.boradcast.NotificationBroadcastReceiver;
import cn.lanrelor.zjcommon.util.push.entity.UIDDto;
import cn.lanrelor.zjcommon.util.push.manager.GeTuiManager;
import cn.lanrelor.zjcommon.util.push.net.NetManager;
import cn.lanrelor.zjcommon.util.push.tools.NotificationTool;
import cn.lanrelor.zjcommon.util.push.tools.PushConfig;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.lanrelor.drws_wlmqwjw.R;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import standin.PushBindServer;

/** The push library (GeTuiManager, NetManager, GeTuiIntentService, NotificationTool). */
@RunWith(RobolectricTestRunner.class)
public class PushLibraryTest {
    /**
     * Given both to the server and to setAppInfo, so bind requests signed by the client verify on
     * the server.
     */
    static final String SECRET = "0123456789abcdef";
    private Application app;
    private PushBindServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushBindServer("app-1", SECRET).start(0);
        // These statics outlive a test, so clearing them stops a channel switched off or a
        // notification left by one test from affecting the next.
        PushConfig.showNotification4ChannelId.clear();
        NotificationTool.nowNotification = null;
        NotificationTool.customizeReceiveMessageData = null;
        GeTuiManager.getInstance().initialize(app)
                .setIcon(R.mipmap.ic_launcher)
                .setAppInfo("app-1", SECRET, "Push")
                .setBroadcast(new NotificationBroadcastReceiver())
                .setBaseUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until bindUid calls back or fails, for at most 10 seconds; after onError the result
     * is null, so a caller reading getCode would throw NullPointerException.
     */
    private UIDDto bind(String uid) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<UIDDto> result = new AtomicReference<>();
        GeTuiManager.getInstance().bindUid(uid, app, new NetManager.ResponseCallBack() {
            @Override
            public void callBack(UIDDto dto) {
                result.set(dto);
                done.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    /**
     * Polls the shadow NotificationManager up to 100 times, 50 ms apart, so about 5 seconds, and
     * returns null if no notification with this id appears.
     */
    static Notification waitForNotification(Context context, int id) throws InterruptedException {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            Notification n = shadowOf(nm).getNotification(id);
            if (n != null) return n;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void bindUidSendsThisInstallsClientIdSigned() throws Exception {
        UIDDto dto = bind("13800000000");
        assertEquals(200, dto.getCode());
        // The server must have recorded this install's own client id against the bound user id.
        assertEquals(PushManager.getInstance().getClientid(app), server.cidOf("13800000000"));

        // Changing only the client's secret makes its signature disagree with the server's SECRET,
        // so the bind is refused with 401.
        PushConfig.secret = "fedcba9876543210";
        assertEquals(401, bind("13900000000").getCode());
    }

    @Test
    public void pushedMessageIsShownWithClickIntentAndShowReceipt() throws Exception {
        // badge_num is sent as the string "3" and must come out as Notification.number 3; visible
        // 0 does not stop the message from showing.
        String payload = "{\"id\":7,\"title\":\"T\",\"content\":\"C\",\"badge_num\":\"3\","
                + "\"setting\":{\"channelId\":\"im\",\"visible\":0}}";
        assertTrue(PushService.send(app, GeTuiManager.getInstance().getCid(app), payload.getBytes()));
        Notification n = waitForNotification(app, 7);
        assertNotNull(n);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, n.number);
        assertEquals("im", n.getChannelId());
        // The click is a broadcast carrying the raw payload and the task and message ids, which
        // the receipt check below reuses.
        ShadowPendingIntent click = shadowOf(n.contentIntent);
        assertTrue(click.isBroadcastIntent());
        Intent intent = click.getSavedIntent();
        assertEquals("notification_clicked", intent.getAction());
        assertEquals(payload, intent.getStringExtra("MESSAGE"));
        List<String> feedback = PushService.getFeedback();
        // A show receipt is recorded as taskId/messageId/GT_MESSAGE_SHOW.
        assertTrue(feedback.contains(intent.getStringExtra("GT_TASK_ID") + "/"
                + intent.getStringExtra("GT_MESSAGE_ID") + "/" + PushConfig.GT_MESSAGE_SHOW));
    }

    @Test
    public void aMessageWhoseImageLoadsAfterTheNextKeepsItsIdAndChannel() throws Exception {
        MockWebServer web = new MockWebServer();
        // The image body is delayed by 500 ms, so message 9 is posted while message 8 is still
        // loading its image.
        web.enqueue(new MockResponse().setBodyDelay(500, TimeUnit.MILLISECONDS).setBody("image"));
        web.start();
        String cid = GeTuiManager.getInstance().getCid(app);
        assertTrue(PushService.send(app, cid, ("{\"id\":8,\"title\":\"first\",\"img_url\":\"" + web.url("/8.png")
                + "\",\"setting\":{\"channelId\":\"im\"}}").getBytes()));
        assertTrue(PushService.send(app, cid, "{\"id\":9,\"title\":\"second\",\"setting\":{\"channelId\":\"call\"}}".getBytes()));
        assertNotNull(waitForNotification(app, 9));
        Notification first = waitForNotification(app, 8);
        assertNotNull(first);
        // The late notification must keep its own title and channel, not those of message 9 posted
        // in between.
        assertEquals("first", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("im", first.getChannelId());
        web.shutdown();
    }

    @Test
    public void noNotificationWhenPushIsOffHiddenOrChannelDisabled() throws Exception {
        String cid = GeTuiManager.getInstance().getCid(app);
        PushManager.getInstance().turnOffPush(app);
        // With push turned off, send reports false; push is turned back on for the cases below.
        assertFalse(PushService.send(app, cid, "{\"id\":1,\"title\":\"off\"}".getBytes()));
        PushManager.getInstance().turnOnPush(app);

        // Channel "quiet" is switched off, so id 2 is dropped, and id 3 is dropped by visible 1;
        // only id 4 shows, hence exactly one notification.
        GeTuiManager.getInstance().updateShowNotification("quiet", false);
        assertTrue(PushService.send(app, cid, "{\"id\":2,\"setting\":{\"channelId\":\"quiet\"}}".getBytes()));
        assertTrue(PushService.send(app, cid, "{\"id\":3,\"setting\":{\"visible\":1}}".getBytes()));
        assertTrue(PushService.send(app, cid, "{\"id\":4,\"title\":\"shown\"}".getBytes()));
        assertNotNull(waitForNotification(app, 4));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
