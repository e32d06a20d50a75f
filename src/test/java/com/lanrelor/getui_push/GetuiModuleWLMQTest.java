/*
 * Exercises the "getui-module" Weex module against the push SDK, a local bind server and the app's
 * broadcast setup. Each test builds the module from the engine registry for a fresh activity,
 * initialises GeTuiManager with the launcher icon and a WLMQBroadcast, and makes sure the package
 * has a launcher activity. tearDown closes the module's page and stops the server. The tests bind
 * phones to the client id and deliver a payload through PushService, then follow it to the page
 * listener, the notification and the click callback. They also resolve nativeJumpView routes and
 * check that push stays on while any page still listens.
 */
package com.lanrelor.getui_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.lanrelor.zjcommon.util.push.manager.GeTuiManager;
import cn.lanrelor.zjcommon.util.push.tools.NotificationTool;
import cn.lanrelor.zjcommon.util.push.tools.PushConfig;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.lanrelor.drws_wlmqwjw.R;
import com.lanrelor.drws_wlmqwjw.WLMQBroadcast;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushBindServer;

/** The "getui-module" Weex module (GetuiModuleWLMQ) over GeTui, the bind server and WLMQBroadcast. */
@RunWith(RobolectricTestRunner.class)
public class GetuiModuleWLMQTest {
    /**
     * Given to the bind server here, and sent by bind() in the module config as secret.
     */
    static final String SECRET = "0123456789abcdef";

    private Application app;
    private PushBindServer server;
    private GetuiModuleWLMQ module;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port. url() then gives the address that bind() passes
        // as baseurl.
        server = new PushBindServer("app-1", SECRET).start(0);
        // as WelcomeActivity.showTeslaPage and WXApplication do
        GeTuiManager.getInstance().initialize(app).setIcon(R.mipmap.ic_launcher).setBroadcast(new WLMQBroadcast());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = (GetuiModuleWLMQ) WXSDKEngine.getModuleClass("getui-module").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        // Registers a plain Activity as MAIN/LAUNCHER when the package has none, so
        // getLaunchIntentForPackage returns an intent during the tests.
        if (app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) == null) {
            ComponentName launcher = new ComponentName(app, Activity.class);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
    }

    @After
    public void tearDown() {
        module.onActivityDestroy(); // the page closes
        server.stop();
    }

    /**
     * Polls up to 200 times at 25 ms each, five seconds in all, idling the main looper each round.
     * It then requires exactly size recorded calls, so extra deliveries also fail.
     */
    static void waitFor(Rec rec, int size) throws InterruptedException {
        for (int i = 0; i < 200 && rec.got.size() < size; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, rec.got.size());
    }

    private void bind(String phone) throws InterruptedException {
        JSONObject config = new JSONObject();
        config.put("phone", phone);
        config.put("appid", "app-1");
        config.put("secret", SECRET);
        config.put("baseurl", server.url());
        // Clears both statics first, so the wait below sees only this bind's effects.
        GetuiModuleWLMQ.isOpenPush = false;
        NotificationTool.customizeReceiveMessageData = null;
        module.bindUid(config);
        // the bind callback opens push, then sets the message listener
        for (int i = 0; i < 200 && NotificationTool.customizeReceiveMessageData == null; i++) Thread.sleep(25);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bindReceiveShowClick() throws Exception {
        // Push starts switched off, so isOpenPush turning true below comes from the bind.
        PushManager.getInstance().turnOffPush(app);
        bind("13800000000");
        String cid = PushManager.getInstance().getClientid(app);
        // The server is expected to map the phone to this device's client id.
        assertEquals(cid, server.cidOf("13800000000"));
        assertTrue(GetuiModuleWLMQ.isOpenPush);
        // appid, secret and baseurl are optional: the ones set before stay
        JSONObject phoneOnly = new JSONObject();
        phoneOnly.put("phone", "13900000000");
        NotificationTool.customizeReceiveMessageData = null;
        // Only phone is sent. The bind still reaches the same server and records the same client
        // id for the new phone.
        module.bindUid(phoneOnly);
        for (int i = 0; i < 200 && NotificationTool.customizeReceiveMessageData == null; i++) Thread.sleep(25);
        assertEquals(cid, server.cidOf("13900000000"));

        Rec pushed = new Rec();
        Rec clicked = new Rec();
        module.setPushMsgListener(pushed);
        module.onCallStatusListener(clicked);
        String payload = "{\"id\":21,\"title\":\"新消息\",\"content\":\"hello\",\"setting\":{\"channelId\":\"im\"}}";
        // Delivers the payload to this client id. The pushed listener should get id 21 as the
        // string msgId and the whole payload as pushMsg.
        assertTrue(PushService.send(app, cid, payload.getBytes()));
        waitFor(pushed, 1);
        Map<String, Object> params = (Map<String, Object>) pushed.got.get(0);
        assertEquals("21", params.get("msgId"));
        assertEquals(payload, params.get("pushMsg"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Receiving a message shows no notification by itself. showNotify with the message id
        // does.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        module.showNotify(21);
        Notification n = null;
        // The notification id equals the message id, 21. It is polled for because it appears
        // asynchronously.
        for (int i = 0; i < 200 && (n = shadowOf(nm).getNotification(21)) == null; i++) Thread.sleep(25);
        assertNotNull(n);
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));

        // Firing the content intent acts as a tap. The click listener gets the payload under
        // params, the notification is cleared, and a click receipt ending in GT_MESSAGE_CLICK is
        // sent back.
        n.contentIntent.send();
        waitFor(clicked, 1);
        assertEquals(payload, ((JSONObject) clicked.got.get(0)).getString("params"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        boolean clickReceipt = false;
        for (String f : PushService.getFeedback()) clickReceipt |= f.endsWith("/" + PushConfig.GT_MESSAGE_CLICK);
        assertTrue(clickReceipt);
    }

    @Test
    public void nativeJumpViewStartsTheRouteWithItsParams() {
        // The params field is itself a JSON string. Each of its keys becomes a string extra on the
        // started intent, so orderId arrives as "9".
        module.nativeJumpView("{\"route\":{\"android_route\":\"android.app.Activity\",\"params\":\"{\\\"orderId\\\":\\\"9\\\"}\"}}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("9", started.getStringExtra("orderId"));

        // A route naming no loadable class starts nothing and does not throw.
        module.nativeJumpView("{\"route\":{\"android_route\":\".NoSuchActivity\",\"params\":\"{}\"}}");
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // a route without params
        module.nativeJumpView("{\"route\":{\"android_route\":\"android.app.Activity\",\"params\":\"{}\"}}");
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The base GetuiModule resolves the same route the same way.
        GetuiModule getui = new GetuiModule();
        getui.mWXSDKInstance = module.mWXSDKInstance;
        getui.nativeJumpView("{\"route\":{\"android_route\":\"android.app.Activity\",\"params\":\"{}\"}}");
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingAPageKeepsPushOnWhileAnotherPageListens() throws Exception {
        // Two pages: module opens push and listens, while other has no listener. Closing other
        // leaves push on, and closing the listening page turns it off, as send's result shows.
        String cid = PushManager.getInstance().getClientid(app);
        module.openGetui(true);
        module.setPushMsgListener(new Rec());
        GetuiModuleWLMQ other = new GetuiModuleWLMQ();
        other.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        other.onActivityDestroy();
        assertTrue(PushService.send(app, cid, "{}".getBytes()));
        module.onActivityDestroy();
        assertFalse(PushService.send(app, cid, "{}".getBytes()));

        // The base GetuiModule keeps the same rule, using the same two page instances.
        GetuiModule page = new GetuiModule(), otherPage = new GetuiModule();
        page.mWXSDKInstance = module.mWXSDKInstance;
        otherPage.mWXSDKInstance = other.mWXSDKInstance;
        page.openGetui(true);
        page.setPushMsgListener(new Rec());
        otherPage.onActivityDestroy();
        assertTrue(PushService.send(app, cid, "{}".getBytes()));
        page.onActivityDestroy();
        assertFalse(PushService.send(app, cid, "{}".getBytes()));
    }

    @Test
    public void setBadgeAndOpenGetui() {
        // One call is expected to set the count both through a broadcast and in shared preferences
        // under badge_hw.
        module.setBadge(5);
        Intent vivo = null;
        // The last matching broadcast wins, so the count checked is the one from the latest
        // setBadge.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(i.getAction())) vivo = i;
        }
        assertNotNull(vivo);
        assertEquals(5, vivo.getIntExtra("notificationNum", -1));
        assertEquals(5, app.getSharedPreferences("getui_standin", 0).getInt("badge_hw", -1));

        String cid = PushManager.getInstance().getClientid(app);
        // openGetui(false) turns delivery to this client id off and openGetui(true) turns it back
        // on, with no bind needed.
        module.openGetui(false);
        assertFalse(PushService.send(app, cid, "{}".getBytes()));
        module.openGetui(true);
        assertTrue(PushService.send(app, cid, "{}".getBytes()));
    }
}
