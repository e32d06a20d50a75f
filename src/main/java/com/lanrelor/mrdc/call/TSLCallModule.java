/*
 * Exposes call control to Weex JavaScript pages. Each start method rejects the request while the
 * video float window is showing or when no IM user is logged in, then requests permissions and
 * launches TSLYMZCallV2Activity with extras built from the JS options. In-call controls do no work
 * themselves: they post EventBus events that the call screen's subscribers act on. Status
 * callbacks are kept in a static map shared by all module instances and broadcast through the
 * static onCallStatusListener, while a MediaPlayer field plays a looping ring sound for this
 * instance.
 */
package com.lanrelor.mrdc.call;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.lanrelor.mrdc.call.event.TSLCallAcceptCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallChangeSoundToVideoEvent;
import com.lanrelor.mrdc.call.event.TSLCallChangeVideoToSoundEvent;
import com.lanrelor.mrdc.call.event.TSLCallEndCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallInviteUserEvent;
import com.lanrelor.mrdc.call.event.TSLCallRejectCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallShowInFloatWindowEvent;
import com.lanrelor.mrdc.call.event.TSLCallSwitchCameraEvent;
import com.lanrelor.mrdc.call.event.TSLCallSwitchMuteAudioEvent;
import com.lanrelor.mrdc.call.event.TSLCallSwitchSpeakerEvent;
import com.lanrelor.mrdc.call.event.WaitInRoomEvent;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.TSLFloatWindowUtil;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.teslacore.util.TSLUriUtil;
import com.lanrelor.mrdc.teslaimnew.event.MessageEvent;
import com.yanzhenjie.permission.PermissionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

public class TSLCallModule extends WXModule {
    public static String TAG = "TSLCallModule";
    public static JSCallback onNewIncomingCall;
    /**
     * One callback per Weex instance id; registering again from the same instance replaces its
     * earlier callback, and the entry is removed when that instance's activity is destroyed.
     */
    private static HashMap<String, JSCallback> onCallStatusListeners = new HashMap<>();
    /**
     * Logs only V2TIMMessage arguments that carry a custom element; any other notification is
     * ignored. It receives nothing until init() adds it to MessageEvent.
     */
    public static Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg instanceof V2TIMMessage) {
                V2TIMMessage message = (V2TIMMessage) arg;
                if (message.getCustomElem() != null) {
                    WXLogUtils.e(TAG, "MESSAGE :: " + JSON.toJSONString(message));
                }
            }
        }
    };
    /**
     * Reset to true at the start of each call launch and set to false by setVideoType for any type
     * other than "TRTC".
     */
    private boolean isTRTC = true;

    @JSMethod
    public void onCallStatusListener(JSCallback cb) {
        if (onCallStatusListeners != null) {
            onCallStatusListeners.put(mWXSDKInstance.getInstanceId(), cb);
        }
    }

    /**
     * Sends the same map to every registered page with invokeAndKeepAlive, so each callback stays
     * valid for later status events. Returns true if at least one listener received it, and false,
     * with a log line, when none is registered, letting the caller know the event went nowhere.
     */
    public static boolean onCallStatusListener(HashMap hashMap) {
        if (onCallStatusListeners != null && onCallStatusListeners.size() > 0) {
            for (JSCallback jsCallback : onCallStatusListeners.values()) {
                jsCallback.invokeAndKeepAlive(hashMap);
            }
            return true;
        }
        WXLogUtils.e(TAG, "onCallStatusListener is null");
        return false;
    }

    //注册IM消息观察者
    public static void init() {
        // java.util.Observable adds an observer only once, so calling init() repeatedly does not
        // duplicate the logging.
        MessageEvent.getInstance().addObserver(observer);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        if (onCallStatusListeners != null) {
            onCallStatusListeners.remove(mWXSDKInstance.getInstanceId());
        }
    }

    /**
     * 音视频通话新方法
     *
     * @param option
     * @param success
     * @param error
     * @param extra
     */
    @JSMethod
    public void YMZCall(JSONObject option, JSCallback success, JSCallback error, JSCallback extra) {
        // The checks run in order: an active float window fails first, then a missing IM login,
        // and only after both pass does the permission request and launch begin. Errors go to the
        // wrapped error callback.
        TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, error, extra);
        if (TSLFloatWindowUtil.isShowVideoFlowWindow()) {
            tslModuleAdapterCallBack.error("当前通话正在进行中,不能进行此操作");
            return;
        }
        if (TextUtils.isEmpty(V2TIMManager.getInstance().getLoginUser())) {
            tslModuleAdapterCallBack.error("makeCall:fail im not login");
            return;
        }
        GoTRTCVideoActivity(tslModuleAdapterCallBack, option);
    }

    /**
     * 标准方法 发起音视频通话
     *
     * @param option
     * @param success
     * @param error
     * @param extra
     */
    @JSMethod
    public void makeCall(JSONObject option, JSCallback success, JSCallback error, JSCallback extra) {
        // Same checks and launch path as YMZCall, with the incoming option logged first.
        WXLogUtils.e(TAG, "====makeCall===" + JSON.toJSONString(option));
        TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, error, extra);
        if (TSLFloatWindowUtil.isShowVideoFlowWindow()) {
            tslModuleAdapterCallBack.error("当前通话正在进行中,不能进行此操作");
            return;
        }
        if (TextUtils.isEmpty(V2TIMManager.getInstance().getLoginUser())) {
            tslModuleAdapterCallBack.error("makeCall:fail im not login");
            return;
        }
        GoTRTCVideoActivity(tslModuleAdapterCallBack, option);
    }


    @JSMethod
    public void makeOnlyCall(JSONObject option, JSCallback success, JSCallback error, JSCallback extra) {
        // Same checks and launch path as YMZCall.
        TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, error, extra);
        if (TSLFloatWindowUtil.isShowVideoFlowWindow()) {
            tslModuleAdapterCallBack.error("当前通话正在进行中,不能进行此操作");
            return;
        }
        if (TextUtils.isEmpty(V2TIMManager.getInstance().getLoginUser())) {
            tslModuleAdapterCallBack.error("makeCall:fail im not login");
            return;
        }
        GoTRTCVideoActivity(tslModuleAdapterCallBack, option);
    }


    /**
     * 发起音视频通话
     *
     * @param option
     * @param success
     * @param error
     * @param extra
     */
    @JSMethod
    public void newCall(JSONObject option, JSCallback success, JSCallback error, JSCallback extra) {
        // Same checks and launch path as YMZCall.
        TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, error, extra);
        if (TSLFloatWindowUtil.isShowVideoFlowWindow()) {
            tslModuleAdapterCallBack.error("当前通话正在进行中,不能进行此操作");
            return;
        }
        if (TextUtils.isEmpty(V2TIMManager.getInstance().getLoginUser())) {
            tslModuleAdapterCallBack.error("makeCall:fail im not login");
            return;
        }
        GoTRTCVideoActivity(tslModuleAdapterCallBack, option);
    }

    @JSMethod(uiThread = false)
    public boolean setILiveSDKChannelModeSync(int type) {
        return true;
    }

    @JSMethod
    public void changeVideoToSound() {
        // Posting returns at once; the change happens only in whatever subscriber handles the
        // event.
        EventBus.getDefault().post(new TSLCallChangeVideoToSoundEvent());
    }

    @JSMethod
    public void changeSoundToVideo() {
        EventBus.getDefault().post(new TSLCallChangeSoundToVideoEvent());
    }

    @JSMethod
    public void wateInRoom() {//通知通话页在房间内等待
        EventBus.getDefault().post(new WaitInRoomEvent());
    }

    @JSMethod
    public void setBeauty(float fBeautyValue) {

    }

    @JSMethod
    public void startRecordVideo(JSONObject option, JSCallback success, JSCallback error, JSCallback extra) {

    }

    @JSMethod
    public void stopRecordVideo(JSCallback success, JSCallback error, JSCallback extra) {

    }

    @JSMethod
    public void turnOnOrOffCamera(boolean open) {

    }


    /**
     * Created by startPlaySoundEffect, stopped by stopPlaySoundEffect and released only in
     * onActivityDestroy.
     */
    private MediaPlayer mPlayer;

    @JSMethod
    public void startPlaySoundEffect() {
        // Every call builds a new player from R.raw.call and replaces the field, so the stop and
        // release methods act on the most recent player.
        mPlayer = MediaPlayer.create(mWXSDKInstance.getContext(), R.raw.call);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Restarting on completion makes the sound loop until stopPlaySoundEffect stops it.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                mPlayer.start();
            }
        });
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    @JSMethod
    public void stopPlaySoundEffect() {
        if (mPlayer != null) {
            // Stops playback but keeps the player allocated until the activity is destroyed.
            mPlayer.stop();
        }
    }

    @JSMethod
    public void acceptCall() {
        EventBus.getDefault().post(new TSLCallAcceptCallEvent());
    }

    @JSMethod
    public void endCall() {
        EventBus.getDefault().post(new TSLCallEndCallEvent());
    }

    @JSMethod
    public void cancelCall() {
        // Posts the same event as endCall, so a subscriber cannot tell a cancel from an end.
        EventBus.getDefault().post(new TSLCallEndCallEvent());
    }

    @JSMethod
    public void rejectCall() {
        EventBus.getDefault().post(new TSLCallRejectCallEvent());
    }

    @JSMethod
    public void toggleMic(boolean mute) {
        EventBus.getDefault().post(new TSLCallSwitchMuteAudioEvent(mute));
    }

    @JSMethod
    public void switchCamera(boolean isOpen) {
        // The isOpen argument is not passed on; the event carries no value, so each call is one
        // switch request.
        EventBus.getDefault().post(new TSLCallSwitchCameraEvent());
    }

    @JSMethod
    public void switchSpeaker(boolean mute) {
        EventBus.getDefault().post(new TSLCallSwitchSpeakerEvent(mute));
    }

    @JSMethod
    public void showInFloatWindowMode(JSONObject option) {
        String timeStr = "";
        if (option != null) {
            // With an option present but no "timeStr" key, getString yields null, and the event
            // carries null instead of the empty default.
            timeStr = option.getString("timeStr");
        }
        EventBus.getDefault().post(new TSLCallShowInFloatWindowEvent(timeStr));
    }

    @JSMethod
    public void inviteUser(String userId) {
        EventBus.getDefault().post(new TSLCallInviteUserEvent(userId));
    }

    /*-------------------------------------------------- private func ------------------------------------------------*/

    /**
     * 跳转
     */
    private void GoTRTCVideoActivity(TSLModuleAdapterCallBack tslModuleAdapterCallBack, JSONObject jsonObject) {
        //权限申请 start
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
        };
        // All five permissions are requested together. If any are denied, the error is
        // "makeCall:fail no permission" whichever JS method started the call.
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permission, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                // A missing callTips becomes an empty string, so the CALLTIPS extra is never null.
                String callTips = jsonObject == null ? null : jsonObject.getString("callTips");
                if (callTips == null) {
                    callTips = "";
                }
                // A null from initParam ends the launch here without starting the activity or
                // calling success, so callType and url are both required.
                String callType = TSLModuleUtil.initParam(jsonObject, "YMZCall",
                        "callType", tslModuleAdapterCallBack);
                if (callType == null) {
                    return;
                }
                String url = TSLModuleUtil.initParam(jsonObject, "YMZCall",
                        "url", tslModuleAdapterCallBack);
                if (url == null) {
                    return;
                }

                JSONObject option = jsonObject.getJSONObject("option");
                // roomId is not checked and is passed to ROOMID as is, null included.
                String roomId = jsonObject.getString("roomId");
                // The url is rewritten by the Weex instance as a bundle URI. It then serves as the
                // Intent data and, together with the nested option object, produces the
                // jsonInitData extra.
                Uri uri = mWXSDKInstance.rewriteUri(Uri.parse(url), "bundle");
                Intent intent = new Intent(mWXSDKInstance.getContext(), TSLYMZCallV2Activity.class);

                isTRTC = true;
                // hasParam is true when the value is present, so each of these extras is
                // added only when it has a non-empty value. The activity then sees a missing extra
                // rather than an empty one.
                if (hasParam(jsonObject, "sig")) {
                    intent = intent.putExtra("sig",
                            TSLModuleUtil.initParam(jsonObject, "YMZCall",
                                    "sig", tslModuleAdapterCallBack));
                }
                if (hasParam(jsonObject, "appid")) {
                    intent = intent.putExtra("appid",
                            TSLModuleUtil.initParam(jsonObject, "YMZCall",
                                    "appid", tslModuleAdapterCallBack));
                }
                if (hasParam(jsonObject, "videoResolutionLevel")) {
                    intent = intent.putExtra("VIDEO_RESOLUTION_LEVEL",
                            TSLModuleUtil.initParam(jsonObject, "YMZCall",
                                    "videoResolutionLevel", tslModuleAdapterCallBack));
                }
                if (hasParam(jsonObject, "gsensorType")) {
                    intent = intent.putExtra("GSENSOT_TYPE",
                            TSLModuleUtil.initParam(jsonObject, "YMZCall",
                                    "gsensorType", tslModuleAdapterCallBack));
                }
                if (hasParam(jsonObject, "fillModel")) {
                    intent = intent.putExtra("FILL_MODE",
                            TSLModuleUtil.initParam(jsonObject, "YMZCall",
                                    "fillModel", tslModuleAdapterCallBack));
                }
                if (hasParam(jsonObject, "myId")) {
                    intent = intent.putExtra("myId",
                            TSLModuleUtil.initParam(jsonObject, "YMZCall",
                                    "myId", tslModuleAdapterCallBack));
                }
                if (hasParam(jsonObject, "remoteId")) {
                    intent.putExtra("REMOTEID",
                            TSLModuleUtil.initParam(jsonObject, "YMZCall",
                                    "remoteId", tslModuleAdapterCallBack));
                }
                intent.setData(uri);
                intent.putExtra("jsonInitData",
                        TSLUriUtil.getJsonInitDataInUri(uri, option).toJSONString());
                intent.putExtra("CALLTIPS", callTips);
                // An empty callType defaults to 1. Otherwise it must parse as an int, for example
                // "2" gives 2. A non-numeric value is reported as an error and starts no call.
                try {
                    intent.putExtra("CALLTYPE", !TextUtils.isEmpty(callType) ? Integer.parseInt(callType) : 1);
                } catch (NumberFormatException e) {
                    tslModuleAdapterCallBack.error("YMZCall:fail invalid parameter callType");
                    return;
                }
                intent.putExtra("ROOMID", roomId);

                // Success is reported only after startActivity returns, so a failed launch never
                // reaches the success callback.
                mWXSDKInstance.getContext().startActivity(intent);
                tslModuleAdapterCallBack.success("YMZCall:ok");
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("makeCall:fail no permission");
            }
        });
    }

    private boolean hasParam(JSONObject jsonObject, String key) {
        // True only when the key maps to a non-null value whose string form is non-empty; for
        // example a number 0 gives "0" and passes, while "" fails.
        return (jsonObject != null && jsonObject.get(key) != null && !TextUtils.isEmpty((jsonObject.get(key)).toString()));
    }

    @JSMethod
    public void setVideoType(String videoType) {
        // Only ever clears the flag. Passing "TRTC" leaves it unchanged, and the next call launch
        // sets it back to true.
        if (!videoType.equals("TRTC")) {
            isTRTC = false;
        }
    }
}
