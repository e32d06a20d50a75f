/*
 * Drives the tsl-call Weex module the way page JavaScript does, under Robolectric, and checks what
 * reaches the call screen, the shared TRTCCloud room instance, the float-window service and the
 * ring-tone player. Each test gets a fresh activity hosting a WXSDKInstance whose tsl-call module
 * reports to the status recorder. The float-window flag is cleared and the IM SDK uninitialized,
 * so start methods fail until loginIM runs. startCall chains IM login, granted permissions,
 * YMZCall and building the screen from the started intent. It then idles so the screen's delayed
 * room entry happens. Results are read from Rec callbacks and from the TRTCCloud shared instance,
 * which tearDown destroys so room state does not carry into the next test.
 */
package com.lanrelor.mrdc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.lanrelor.mrdc.teslacore.WeexPage;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.util.TSLFloatWindowUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starting a call, in-call controls, the float window and the ring tone: the tsl-call module as JS calls it. */
@RunWith(RobolectricTestRunner.class)
public class TSLCallModuleTest {

    /**
     * Adds a reader for the status field of the most recent callback map; it gives null when
     * nothing has been recorded yet, so an assertion on it fails on null instead of throwing.
     */
    static class Rec extends WeexPage.Rec {
        String lastStatus() {
            return last() == null ? null : (String) last().get("status");
        }
    }

    private Application app;
    private Activity page;
    private TSLCallModule module;
    /**
     * Receives every call-status event the module emits after setUp registers it through
     * onCallStatusListener; tests read its last entry, or clear got first to see only later
     * events.
     */
    private final Rec status = new Rec();
    /**
     * Passed as the success and error callbacks of each start call and kept for the whole test, so
     * a loop can check error.last() after each invocation.
     */
    private final Rec success = new Rec();
    private final Rec error = new Rec();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // The module is fetched from a new instance on page, and the tests read the activities it
        // starts through shadowOf(page).
        module = (TSLCallModule) new WXSDKInstance(page).getModule("tsl-call");
        module.onCallStatusListener(status);
        // The float-window flag is static state; left true by an earlier test it would make every
        // start fail with the in-progress message, so it is reset here.
        TSLFloatWindowUtil.setIsShowVideoFloatWindow(false);
        // Uninitializing the IM SDK puts each test in the not-logged-in state; tests that need a
        // login call loginIM themselves.
        V2TIMManager.getInstance().unInitSDK();
    }

    @After
    public void tearDown() {
        // The module's own cleanup runs first, then the shared TRTCCloud is destroyed so the next
        // test's sharedInstance starts outside any room.
        module.onActivityDestroy();
        TRTCCloud.destroySharedInstance();
    }

    private void loginIM() {
        // Uses the same app id and user as callOptions (appid 1400000001, myId alice), so the
        // start path sees the caller as logged in.
        V2TIMManager.getInstance().initSDK(app, 1400000001, new V2TIMSDKConfig(), null);
        V2TIMManager.getInstance().login("alice", "sig-alice", new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                // A failed login fails the test at once from inside the callback.
                throw new AssertionError(desc);
            }
        });
    }

    /**
     * Built fresh on each call so a test can change one key without affecting others. callType is
     * a number here (a string is rejected, see aNonNumericCallTypeIsAnError), and roomId is a
     * string that the screen turns into room 8001.
     */
    private static JSONObject callOptions() {
        JSONObject o = new JSONObject();
        o.put("callType", 2);
        o.put("url", "file:///android_asset/call.js");
        o.put("roomId", "8001");
        o.put("appid", "1400000001");
        o.put("myId", "alice");
        o.put("sig", "sig-alice");
        o.put("remoteId", "bob");
        return o;
    }

    /**
     * Callbacks carry a map; results are told apart by errMsg, in the form method:ok or
     * method:fail reason.
     */
    private static String errMsg(Object result) {
        return (String) ((Map) result).get("errMsg");
    }

    /** JS calls YMZCall with every permission granted; the call screen it starts is brought up. */
    private ActivityController<TSLYMZCallV2Activity> startCall() {
        loginIM();
        // With these six granted ahead, the next activity the module starts is the call screen
        // itself, as the assertions below require.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE);
        module.YMZCall(callOptions(), success, error, null);
        assertEquals("YMZCall:ok", errMsg(success.last()));
        assertTrue(error.got.isEmpty());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(TSLYMZCallV2Activity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the screen is built by hand from the
        // captured intent and its extras.
        ActivityController<TSLYMZCallV2Activity> call = Robolectric.buildActivity(TSLYMZCallV2Activity.class, intent).setup();
        // Half a second of looper time lets the screen's delayed room entry run before tests
        // inspect room state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return call;
    }

    @Test
    public void everyStartMethodChecksFloatWindowAndIMLogin() throws Exception {
        // Each of the four start methods is checked in two steps: an open float window rejects the
        // start first, and only after it is cleared does the IM login check run. That check fails
        // because setUp uninitialized the SDK, and all four report it with the makeCall prefix.
        for (String method : new String[]{"YMZCall", "makeCall", "makeOnlyCall", "newCall"}) {
            TSLFloatWindowUtil.setIsShowVideoFloatWindow(true);
            // Reflection calls each start method through the same four-argument signature, with
            // the fourth callback null.
            TSLCallModule.class.getMethod(method, JSONObject.class, JSCallback.class, JSCallback.class, JSCallback.class)
                    .invoke(module, callOptions(), success, error, null);
            assertEquals(method, "当前通话正在进行中,不能进行此操作", errMsg(error.last()));
            TSLFloatWindowUtil.setIsShowVideoFloatWindow(false);
            TSLCallModule.class.getMethod(method, JSONObject.class, JSCallback.class, JSCallback.class, JSCallback.class)
                    .invoke(module, callOptions(), success, error, null);
            assertEquals(method, "makeCall:fail im not login", errMsg(error.last()));
        }
        // Neither check reaches a success callback or starts any activity.
        assertTrue(success.got.isEmpty());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionReportsNoPermission() {
        loginIM();
        module.makeCall(callOptions(), success, error, null);
        // AndPermission asks through its own activity; the user denies there
        Intent ask = shadowOf(page).getNextStartedActivity();
        Activity asking = Robolectric.buildActivity(activityClass(ask), ask).setup().get();
        // The permission activity's requested list comes from its intent extra; answering -1
        // (PackageManager.PERMISSION_DENIED) for each one drives the denial back to the module's
        // error callback.
        String[] perms = ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        int[] denied = new int[perms.length];
        java.util.Arrays.fill(denied, -1);
        asking.onRequestPermissionsResult(20000, perms, denied);
        assertEquals("makeCall:fail no permission", errMsg(error.last()));
        assertTrue(success.got.isEmpty());
        // Drains every further started activity and checks that none is the call screen, so a
        // denial never opens the call.
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertFalse(TSLYMZCallV2Activity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void callScreenEntersItsRoomAndReportsStatuses() {
        ActivityController<TSLYMZCallV2Activity> call = startCall();
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);
        // Room 8001 comes from the string roomId, and the app id and user id come from the
        // options. The caller joins as anchor with local audio on, previewing into the main view
        // at 960x540.
        assertTrue(trtc.isInRoom());
        assertEquals(8001, trtc.getRoomParams().roomId);
        assertEquals(1400000001, trtc.getRoomParams().sdkAppId);
        assertEquals("alice", trtc.getRoomParams().userId);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, trtc.getRoomParams().role);
        assertTrue(trtc.isLocalAudioStarted());
        assertSame(call.get().findViewById(R.id.trtc_tc_cloud_view_main), trtc.getLocalPreviewView());
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540, trtc.getVideoEncoderParam().videoResolution);
        assertEquals("CALL_START_SUCCESS", status.lastStatus());
        // The start status carries the room id back as callId.
        assertEquals("8001", ((Map) status.last()).get("callId"));

        // the volume keys set the playout volume
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream is set to a third of its max, with integer division first. The screen then
        // sets the playout volume as a truncated percentage. For example, with a max of 15: 15/3
        // is 5, 5/15*100 is 33.3, stored as 33.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) (max / 3 * 1.0f / max * 100), trtc.getAudioPlayoutVolume());

        // The test plays the SDK's part by calling the listener the screen registered.
        TRTCCloudListener room = trtc.getListener();
        room.onRemoteUserEnterRoom("bob");
        // A remote user entering establishes the call with the timer at 0 seconds.
        assertEquals("CALL_ESTABLISH", status.lastStatus());
        assertEquals("0", ((Map) status.last()).get("timeSec"));
        // bob's video goes to the first small view, which becomes visible and renders in fill
        // mode.
        room.onUserVideoAvailable("bob", true);
        TXCloudVideoView first = call.get().findViewById(R.id.trtc_tc_cloud_view_1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertSame(first, trtc.getRemoteView("bob"));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL, trtc.getRemoteViewFillMode("bob"));
        // After carol enters and leaves, the exit status names her and counts one remote user
        // left, bob.
        room.onRemoteUserEnterRoom("carol");
        room.onRemoteUserLeaveRoom("carol", 0);
        assertEquals("CALL_USEREXIT", status.lastStatus());
        assertEquals("carol", ((Map) status.last()).get("remoteId"));
        assertEquals("1", ((Map) status.last()).get("remoteSize"));
        // An SDK error is passed on as CALL_EXCEPTION with its code as a string.
        room.onError(-1308, "camera failed", null);
        assertEquals("CALL_EXCEPTION", status.lastStatus());
        assertEquals("-1308", ((Map) status.last()).get("errCode"));

        // Destroying the screen leaves the room.
        call.pause().stop().destroy();
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom());
    }

    @Test
    public void aNonNumericCallTypeIsAnError() {
        loginIM();
        // READ_EXTERNAL_STORAGE is not granted, yet no activity is started: the callType check
        // rejects the call before any permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        JSONObject options = callOptions();
        options.put("callType", "video");
        module.YMZCall(options, success, error, null);
        assertEquals("YMZCall:fail invalid parameter callType", errMsg(error.last()));
        assertTrue(success.got.isEmpty());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void theRoomStaysLeftOnceTheScreenLeavesIt() {
        // The accelerometer is added before the screen is built, so a later sensor event can reach
        // whatever listener the screen registers.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<TSLYMZCallV2Activity> call = startCall();
        // an error that leaves the room, then the device turns to landscape
        TRTCCloud.sharedInstance(app).getListener().onError(-3301, "enter room failed", null);
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom());
        // Gravity along x (9.8, 0, 0) is the landscape turn; the room must still be left at the
        // final check.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0, 0}).setTimestamp(1).build());
        call.pause().stop().destroy();

        // the screen is closed before its delayed room entry
        Intent intent = new Intent(app, TSLYMZCallV2Activity.class).putExtra("ROOMID", "8002")
                .putExtra("appid", "1400000001").putExtra("myId", "alice").putExtra("sig", "sig-alice");
        // Destroyed right after setup; idling past the delay then checks that the pending room
        // entry does not run.
        Robolectric.buildActivity(TSLYMZCallV2Activity.class, intent).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom());
    }

    @Test
    public void aRemoteVideoEndingBeforeTheMainSlotKeepsTheMainUser() {
        ActivityController<TSLYMZCallV2Activity> call = startCall();
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);
        // bob arrives first and carol second, each in her own small view.
        trtc.getListener().onUserVideoAvailable("bob", true);
        trtc.getListener().onUserVideoAvailable("carol", true);
        // Kept to compare by identity after the slots shift.
        Object mainPosition = call.get().findViewById(R.id.trtc_tc_cloud_view_main).getLayoutParams();
        // Clicking carol's view makes her the main user.
        call.get().findViewById(R.id.trtc_tc_cloud_view_2).performClick();
        trtc.getListener().onUserVideoAvailable("bob", false);
        // carol moves to the first slot, which takes the main position
        View first = call.get().findViewById(R.id.trtc_tc_cloud_view_1);
        assertSame(first, trtc.getRemoteView("carol"));
        assertSame(mainPosition, first.getLayoutParams());
        // The float window is started for the main user, carol, not for the first to arrive.
        ShadowSettings.setCanDrawOverlays(true);
        module.showInFloatWindowMode(null);
        assertEquals("carol", shadowOf(call.get()).getNextStartedService().getStringExtra("remoteUid"));
        call.pause().stop().destroy();
    }

    @Test
    public void inCallControlsReachTheCallScreen() {
        ActivityController<TSLYMZCallV2Activity> call = startCall();
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);

        // true mutes by stopping local audio; false starts it again.
        module.toggleMic(true);
        assertFalse(trtc.isLocalAudioStarted());
        module.toggleMic(false);
        assertTrue(trtc.isLocalAudioStarted());
        // true selects the rear camera.
        module.switchCamera(true);
        assertFalse(trtc.isFrontCamera());
        // false routes audio to the earpiece, true to the speaker.
        module.switchSpeaker(false);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, trtc.getAudioRoute());
        module.switchSpeaker(true);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, trtc.getAudioRoute());
        // Sound-only clears the local preview; back to video restores it in the main view.
        module.changeVideoToSound();
        assertNull(trtc.getLocalPreviewView());
        module.changeSoundToVideo();
        assertSame(call.get().findViewById(R.id.trtc_tc_cloud_view_main), trtc.getLocalPreviewView());
        // the rear camera chosen above stays chosen
        assertFalse(trtc.isFrontCamera());
        // wateInRoom reports CALL_ESTABLISH.
        module.wateInRoom();
        assertEquals("CALL_ESTABLISH", status.lastStatus());
        // endCall and cancelCall each report CALL_END; clearing got in between shows that the
        // second report comes from cancelCall.
        module.endCall();
        assertEquals("CALL_END", status.lastStatus());
        status.got.clear();
        module.cancelCall();
        assertEquals("CALL_END", status.lastStatus());
        // ending only reports; the room is left when the screen closes
        assertTrue(trtc.isInRoom());

        // Once the screen is destroyed, endCall reports nothing.
        call.pause().stop().destroy();
        status.got.clear();
        module.endCall();
        assertTrue(status.got.isEmpty());
    }

    @Test
    public void floatWindowCarriesTheCallAndATapReturnsToIt() {
        ActivityController<TSLYMZCallV2Activity> call = startCall();
        TRTCCloud.sharedInstance(app).getListener().onUserVideoAvailable("bob", true);
        ShadowSettings.setCanDrawOverlays(true);
        // timeStr is read as minutes and seconds: 01:05 gives 1*60+5 = 65, passed to the service
        // as timeSec.
        JSONObject time = new JSONObject();
        time.put("timeStr", "01:05");
        module.showInFloatWindowMode(time);
        // Going to the float window finishes the call screen.
        assertTrue(call.get().isFinishing());
        Intent start = shadowOf(call.get()).getNextStartedService();
        assertEquals("bob", start.getStringExtra("remoteUid"));
        assertEquals(65, start.getIntExtra("timeSec", 0));
        call.pause().stop().destroy();
        // The destroyed screen leaves the room; the service must enter it again.
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom());

        // The service is built from the captured intent and started once; its float view is the
        // last view added to the window manager.
        ServiceController<TSLCallV2Service> window = Robolectric.buildService(TSLCallV2Service.class, start).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(window.get().getSystemService(Context.WINDOW_SERVICE));
        View floatView = wm.getViews().get(wm.getViews().size() - 1);
        assertEquals(R.id.float_window_view, floatView.getId());
        assertTrue(TSLFloatWindowUtil.isShowVideoFlowWindow());
        // A second of looper time lets the service re-enter room 8001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);
        assertEquals(8001, trtc.getRoomParams().roomId);
        trtc.getListener().onUserVideoAvailable("bob", true);
        // bob's video now renders into the float view's main video view.
        assertSame(floatView.findViewById(R.id.trtc_tc_cloud_view_main), trtc.getRemoteView("bob"));
        // While the window shows, a new start is refused with the in-progress message.
        module.YMZCall(callOptions(), success, error, null);
        assertEquals("当前通话正在进行中,不能进行此操作", errMsg(error.last()));

        // A tap starts the call screen flagged FROM_WINDOW, removes the view, clears the flag and
        // stops the service.
        floatView.performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(TSLYMZCallV2Activity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("FROM_WINDOW", false));
        assertFalse(wm.getViews().contains(floatView));
        assertFalse(TSLFloatWindowUtil.isShowVideoFlowWindow());
        assertTrue(shadowOf(window.get()).isStoppedBySelf());
        window.destroy();

        status.got.clear();
        // The reopened screen reports CALL_ESTABLISH with its timer continued from 65 seconds or
        // more. It enters the room without a second status, so got holds exactly one entry.
        ActivityController<TSLYMZCallV2Activity> again = Robolectric.buildActivity(TSLYMZCallV2Activity.class, back).setup();
        assertEquals("CALL_ESTABLISH", status.lastStatus());
        assertTrue(Integer.parseInt((String) ((Map) status.last()).get("timeSec")) >= 65);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(TRTCCloud.sharedInstance(app).isInRoom());
        assertEquals(status.got.toString(), 1, status.got.size());
        again.pause().stop().destroy();
    }

    @Test
    public void floatWindowTakesASecondStartAndATapInItsFirstSecond() {
        ActivityController<TSLYMZCallV2Activity> call = startCall();
        TRTCCloud.sharedInstance(app).getListener().onUserVideoAvailable("bob", true);
        ShadowSettings.setCanDrawOverlays(true);
        module.showInFloatWindowMode(null);
        Intent start = shadowOf(call.get()).getNextStartedService();
        call.pause().stop().destroy();

        // Two start commands in a row still add a single float view, counted by id among all
        // window-manager views.
        ServiceController<TSLCallV2Service> window = Robolectric.buildService(TSLCallV2Service.class, start)
                .create().startCommand(0, 1).startCommand(0, 2);
        ShadowWindowManagerImpl wm = Shadow.extract(window.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> floatViews = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (view.getId() == R.id.float_window_view) floatViews.add(view);
        }
        assertEquals(1, floatViews.size());
        // The tap comes 500 ms in, before a second has passed. Destroying the service and idling a
        // further second must still leave no room joined.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        floatViews.get(0).performClick();
        window.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom());
    }

    @Test
    public void ringToneLoopsUntilStopped() {
        // Every media source reports a length of 400 ms, so a player that did not loop would have
        // finished during the one-second idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Captures each player the module creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        module.startPlaySoundEffect();
        assertEquals(1, players.size());
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        // Still playing after a second, more than twice its length, so the tone loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlaying());
        // Stopping leaves the player in STOPPED state, not merely paused.
        module.stopPlaySoundEffect();
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
    }
}
