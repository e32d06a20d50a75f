// Stand-in for the TRTC SDK's TRTCCloud (its native core can't load on a JVM, and the real-time
// audio/video server can't be had): one shared engine that keeps the room, the local capture and
// the render state the app sets, and reports entering and leaving a room through its listener on
// the main thread. Remote users are whatever the listener is told about (getListener()).
package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    /** Error code reported when enterRoom gets no sdkAppId, userId or userSig. */
    public static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;

    private static TRTCCloud sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Map<String, Integer> remoteFillModes = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams roomParams;
    private boolean localAudio;
    private TXCloudVideoView localPreviewView;
    private boolean frontCamera = true;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    private int encoderRotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
    private int gSensorMode;
    private int audioPlayoutVolume = 100;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private int debugViewLevel;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.exitRoom();
            sInstance.listener = null;
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TRTCCloudListener getListener() {
        return listener;
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        if (params == null || params.sdkAppId == 0 || TextUtils.isEmpty(params.userId)
                || TextUtils.isEmpty(params.userSig)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERR_ENTER_ROOM_PARAM_NULL, "enterRoom: sdkAppId, userId and userSig are required", new Bundle());
                    listener.onEnterRoom(ERR_ENTER_ROOM_PARAM_NULL);
                }
            });
            return;
        }
        roomParams = params;
        post(new Runnable() {
            @Override
            public void run() {
                // A positive result is the time taken to enter, in milliseconds.
                listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
        });
    }

    public void exitRoom() {
        if (roomParams == null) {
            return;
        }
        roomParams = null;
        remoteViews.clear();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExitRoom(0);
            }
        });
    }

    /** Runs the callback on the main thread with the listener set at that time, if any. */
    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    callback.run();
                }
            }
        });
    }

    public boolean isInRoom() {
        return roomParams != null;
    }

    public TRTCCloudDef.TRTCParams getRoomParams() {
        return roomParams;
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public boolean isLocalAudioStarted() {
        return localAudio;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        this.localPreviewView = view;
    }

    public void stopLocalPreview() {
        localPreviewView = null;
    }

    /** The view the camera is rendered into, null when the preview is stopped. */
    public TXCloudVideoView getLocalPreviewView() {
        return localPreviewView;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        this.encParam = param;
    }

    public TRTCCloudDef.TRTCVideoEncParam getVideoEncoderParam() {
        return encParam;
    }

    public void setVideoEncoderRotation(int rotation) {
        this.encoderRotation = rotation;
    }

    public int getVideoEncoderRotation() {
        return encoderRotation;
    }

    public void setGSensorMode(int mode) {
        this.gSensorMode = mode;
    }

    public void setAudioPlayoutVolume(int volume) {
        this.audioPlayoutVolume = Math.max(0, Math.min(100, volume));
    }

    public int getAudioPlayoutVolume() {
        return audioPlayoutVolume;
    }

    public void setAudioRoute(int route) {
        this.audioRoute = route;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        remoteFillModes.put(userId, mode);
    }

    public int getRemoteViewFillMode(String userId) {
        Integer mode = remoteFillModes.get(userId);
        return mode == null ? TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL : mode;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    /** The view a remote user's video is rendered into, null when none. */
    public TXCloudVideoView getRemoteView(String userId) {
        return remoteViews.get(userId);
    }

    public void showDebugView(int level) {
        this.debugViewLevel = level;
    }
}
