/*
 * Runs a multi-party video call screen on the TRTC SDK, with a page loaded into the inherited
 * container and laid over the video tiles. onCreate reads the room and credentials from the
 * Intent, falling back to stored values; once camera, microphone and storage permissions are held,
 * initView binds the views and makeCallSuccess enters the room, and onDestroy leaves it. SDK
 * callbacks keep two lists, one of users in the room and one of users whose video is available;
 * the second is mapped by index onto six remote tiles, any of which can be swapped into the main
 * slot. EventBus events drive camera, mute, speaker, float-window and hang-up actions, and each
 * call status change is reported as a map to TSLCallModule.onCallStatusListener.
 */
package com.lanrelor.mrdc.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.lanrelor.mrdc.call.event.TSLCallAcceptCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallChangeSoundToVideoEvent;
import com.lanrelor.mrdc.call.event.TSLCallChangeVideoToSoundEvent;
import com.lanrelor.mrdc.call.event.TSLCallEndCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallShowInFloatWindowEvent;
import com.lanrelor.mrdc.call.event.TSLCallSwitchCameraEvent;
import com.lanrelor.mrdc.call.event.TSLCallSwitchMuteAudioEvent;
import com.lanrelor.mrdc.call.event.TSLCallSwitchSpeakerEvent;
import com.lanrelor.mrdc.call.event.WaitInRoomEvent;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreAbsWeexActivity;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFloatWindowUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as the View.OnClickListener for the back button and for every video tile, and as an
 * Observer whose update only logs.
 */
public class TSLYMZCallV2Activity extends TSLCoreAbsWeexActivity implements View.OnClickListener, Observer {

    private static final String     TAG                  = "TSLYMZCallV2Activity";
    /**
     * Request code passed to requestPermissions in checkPermission; onRequestPermissionsResult
     * ignores results carrying any other code.
     */
    private static final int        REQ_PERMISSION_CODE  = 0x1000;
    private TXCloudVideoView        mLocalPreviewView; // 自己的头像
    private List<TXCloudVideoView>  mRemoteViewList; // 远程用户的头像
    private RelativeLayout          mRlContent; // containerView的RelativeLayout
    private TextView                mTitleText;
    private ImageView               mBackButton; // 返回按钮
    private boolean                 mIsFrontCamera       = true; // 是否是前置摄像头
    private String                  mRoomId; // 房间号
    private String                  mSDKId; //sdkid
    private String                  mUserSign; // 用户id对应的校验密钥
    private String                  mUserId; // 用户id
    /**
     * Uids of remote users in the room: seeded from the comma-separated REMOTEID extra, then kept
     * in step by onRemoteUserEnterRoom and onRemoteUserLeaveRoom without duplicates; its size is
     * reported when a user exits.
     */
    private List<String>            mRemoteUidList       = new ArrayList<>();
    /**
     * Uids whose video is currently available, in arrival order; entry i is rendered in
     * mRemoteViewList.get(i), so index positions here and whichInLocal must stay in step.
     */
    private List<String>            mRemoteViewUidList   = new ArrayList<>();
    /**
     * Scratch counter for one permission result; it is reset to 0 after every result so a later
     * request starts counting from zero.
     */
    private int                     mGrantedCount        = 0;
    private int                     mUserCount           = 0;
    /**
     * Debug overlay level cycled by showDebugView through 0, 1, 2 and back to 0.
     */
    private int                     mLogLevel            = 0;
    private TSLVolumeChangeObserver mVolumeChangeObserver; // 音量变化监听器
    /**
     * Audio route: true selects the speaker, false the earpiece; enterRoom applies it and the
     * speaker event updates it.
     */
    private boolean                 isFree               = true; // 是否免提
    private LinearLayout            mVideoMutedTipsView; // 本地视图在暂停推送视频数据时的默认图片
    /**
     * "1" turns on the orientation listener and allows a landscape encoding mode at room entry;
     * "0" and "1" both disable the SDK's own gravity-sensor mode.
     */
    private String                  openGsensorType = "1";  // 是否开启重力感应
    private String                  videoResolutionLevel = "2"; // 视频分辨率的等级
    /**
     * "0" renders remote video with FILL, "1" with FIT; any other value leaves the FIT mode set
     * first in refreshRemoteVideoViews.
     */
    private String                  remoteFillModel = "0";
    private boolean                 from_window;
    String                          remoteId; // 远程用户的id
    /**
     * Created in enterRoom and kept so changeRemoteRotation can alter only the resolution mode and
     * resend the whole parameter set.
     */
    private TRTCCloudDef.TRTCVideoEncParam encParam; // 本地视图的视频编码
    private LocalBroadcastManager   localBroadcastManager;
    private MyOrientoinListener     myOrientoinListener;
    private TRTCCloud               mTRTCCloud;
    /**
     * Last orientation type applied: 1 portrait, 2 landscape, 3 reverse portrait, 4 reverse
     * landscape; starting at 1 makes the first portrait reading a no-op.
     */
    private int                     rotationType        = 1;
    /**
     * Elapsed call time in seconds from the timeSec extra (0 when absent), reported with each
     * CALL_ESTABLISH status.
     */
    private int                     mTimeSec;
    /**
     * Static flag readable by other classes: set true at the end of onCreate and false in
     * onDestroy.
     */
    public static boolean           isInVideoRoom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏，屏幕常亮
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tsl_ymz_call_v2_activity);
        // The close-float-window broadcast goes out before anything else, so any floating call
        // window is dismissed while this screen takes over the call.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(new Intent(TSLCallConstant.ACTION_CLOSE_VIDEO_FLOATWINDOW));
        jsonInitData = getIntent().getStringExtra("jsonInitData");

        mRoomId = getIntent().getStringExtra("ROOMID"); // 房间号
        mUserId = getIntent().getStringExtra("myId"); // 用户id
        mSDKId = getIntent().getStringExtra("appid"); // sdkid
        mUserSign = getIntent().getStringExtra("sig"); // 用户id对应的校验密钥
        mTimeSec =  getIntent().getIntExtra("timeSec", 0);

        // Each credential missing from the Intent is read from SharedPreferences, so a launch that
        // carries only the room id can still enter the room.
        if (TextUtils.isEmpty(mUserId)) mUserId = (String) SharedPreferencesUtil.get("IMUserId");
        if (TextUtils.isEmpty(mSDKId)) mSDKId = (String) SharedPreferencesUtil.get("IMAppId");
        if (TextUtils.isEmpty(mUserSign)) mUserSign = (String) SharedPreferencesUtil.get("IMUserSig");

        remoteId = getIntent().getStringExtra("REMOTEID");
        openGsensorType = getIntent().getStringExtra("GSENSOT_TYPE");
        videoResolutionLevel = getIntent().getStringExtra("VIDEO_RESOLUTION_LEVEL");
        remoteFillModel = getIntent().getStringExtra("FILL_MODE");
        mRemoteUidList.clear();
        if (!TextUtils.isEmpty(remoteId)) {
            // "a,b" yields the two uids a and b; an empty or null REMOTEID leaves the list empty.
            for (String s : remoteId.split(",")) {
                mRemoteUidList.add(s);
            }
        }
        from_window = getIntent().getBooleanExtra("FROM_WINDOW", false);
        // Returning from the float window reports CALL_ESTABLISH at once, and makeCallSuccess
        // later skips CALL_START_SUCCESS for the same flag, so such a return never reports the
        // call as newly started.
        if (from_window) {
            callEstablish(true);
        }
        // The defaults are applied only after the raw extras were read, so a missing extra (null)
        // becomes "2", "1" or "0" here before any equals call.
        videoResolutionLevel = TextUtils.isEmpty(videoResolutionLevel) ? "2" : videoResolutionLevel;
        this.openGsensorType = TextUtils.isEmpty(this.openGsensorType) ? "1" : this.openGsensorType;
        remoteFillModel = TextUtils.isEmpty(remoteFillModel) ? "0" : remoteFillModel;

        // The listener is always created but only enabled when the gravity setting is "1";
        // onDestroy disables it under the same condition.
        myOrientoinListener = new MyOrientoinListener(this);
        if (openGsensorType.equals("1")) {
            myOrientoinListener.enable();
        }

        // mRoomId为必传参数
        if (TextUtils.isEmpty(mRoomId)) {
            Log.d(TAG, "mRoomId为空");
            // enterRoom parses the room id as an int, so this placeholder makes the room number 0.
            mRoomId = "0000000";
        }

        // 初始化音量变化监听器
        initVolumeListener();
        // With permissions already held, the room is entered 500 ms later on the main thread, unless
        // the screen has been destroyed by then. Otherwise onRequestPermissionsResult runs initView
        // and makeCallSuccess, with no delay.
        if (checkPermission()) {
            // The delayed Runnable is posted on mLocalPreviewView, which initView has just looked
            // up, so the order here matters.
            initView();
            mLocalPreviewView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) makeCallSuccess();
                }
            }, 500);
        }
        // Set regardless of whether permissions were granted or the room was entered.
        isInVideoRoom = true;
    }

    @Override
    public void onResume() {
        // 注册音量变化监听器
        mVolumeChangeObserver.registerReceiver();
        super.onResume();
    }

    @Override
    public void onPause() {
        // 解注册音量变化监听器
        mVolumeChangeObserver.unregisterReceiver();
        super.onPause();
    }

    /**
     * 初始化音量变化监听器
     */
    private void initVolumeListener() {
        mVolumeChangeObserver = new TSLVolumeChangeObserver(this);
        mVolumeChangeObserver.setVolumeChangeListener(
                new TSLVolumeChangeObserver.VolumeChangeListener() {
                    @Override
                    public void onVolumeChanged(float volume) {
                        Log.e(TAG, "onVolumeChanged()--->volume = "+volume);
                        // Converts the reported volume to the 0–100 scale of
                        // setAudioPlayoutVolume, e.g. 0.47 becomes 47; before enterRoom or after
                        // exitRoom mTRTCCloud is null and the change is dropped.
                        final int volumePercent = (int)(volume * 100);
                        if(mTRTCCloud != null){
                            mTRTCCloud.setAudioPlayoutVolume(volumePercent);
                        }
                    }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.i(TAG, "=====onNewIntent=====");
    }

    private void initView() {
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
        // mContainer is the inherited page container; swapVideoView2Local keeps it on top of all
        // video tiles.
        mContainer = (ViewGroup) findViewById(R.id.tsl_page_container);
        mTitleText = (TextView) findViewById(R.id.trtc_tv_room_number);
        mBackButton = (ImageView) findViewById(R.id.trtc_ic_back);
        mLocalPreviewView = (TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_main);
        mVideoMutedTipsView = (LinearLayout) findViewById(R.id.ll_trtc_mute_video_default);

        if (!TextUtils.isEmpty(mRoomId)) {
            mTitleText.setText(mRoomId);
        }

        mBackButton.setOnClickListener(this);

        // Tile order defines the index used everywhere else: view_1 is index 0 and view_6 is index
        // 5, so at most six remote videos are shown.
        mRemoteViewList = new ArrayList<>();
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_1));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_2));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_3));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_4));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_5));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_6));

        Uri uri = getIntent().getData();
        // Without a data Uri the method stops here: no page is loaded and the tiles get no click
        // listeners, so swapping into the main slot is unavailable.
        if(uri == null) {
            return;
        }
        // The Uri is rewritten through the inherited mInstance, kept in mUri (later handed to the
        // float-window service), and loaded into the container.
        mUri = mInstance.rewriteUri(uri,"bundle");
        loadUrl(mUri.toString());
        // 设置点击事件，用以点击切换主副view
        for (TXCloudVideoView videoView : mRemoteViewList) {
            videoView.setOnClickListener(this);
        }
        mLocalPreviewView.setOnClickListener(this);
    }

    private void enterRoom() {
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // mSDKId and mRoomId must be decimal integer strings; otherwise Integer.parseInt throws
        // here, before the room is entered.
        params.sdkAppId = Integer.parseInt(mSDKId);
        params.userId = mUserId;
        params.roomId = Integer.parseInt(mRoomId); // 房间号
        params.userSig = mUserSign; // 用户id对应的校验密钥
        // The anchor role lets this user publish audio and video in the video-call scene.
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL); // appScene参数 标识视频通话场景
        // 开启本地音频的采集和上行
        mTRTCCloud.startLocalAudio();
        // 关闭重力感应模式
        if (openGsensorType.equals("0") || openGsensorType.equals("1")) {
            mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        }

        //美颜调节
        TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
        beautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
        beautyManager.setBeautyLevel(5);
        beautyManager.setWhitenessLevel(1);

        // 设置本地视频编码参数
        encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // 视频分辨率的等级
        switch (videoResolutionLevel){
            case "1":
                encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
                break;
            case "2":
                encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
                break;
            case "3":
                encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
                break;
            case "4":
                encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080;
                break;
            default:
                encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
                break;
        }
        encParam.videoFps = TSLCallConstant.VIDEO_FPS;
        encParam.videoBitrate = TSLCallConstant.RTC_VIDEO_BITRATE;
        encParam.enableAdjustRes = true;
        // 横屏分辨率和竖屏分辨率 TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 横屏分辨率; TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 竖屏分辨率。
        // 根据当前设备方向设置 VideoResolutionMode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && openGsensorType.equals("1")) { // 开启重力的模式下 并且横屏的时候 使用横屏分辨率
            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        } else {
            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        }

        mTRTCCloud.setVideoEncoderParam(encParam);
        // 设置音频播放Volume,取值范围0 - 100。
        int per = (int) (mVolumeChangeObserver.getCurrentMusicVolume() * 1.0f / mVolumeChangeObserver.getMaxMusicVolume() * 100);
        mTRTCCloud.setAudioPlayoutVolume(per);
        // 设置音频路由, true：免提模式; false：接听模式 默认为免提
        mTRTCCloud.setAudioRoute(isFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        // 开启本地视频的预览
        mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
        // 刷新显示远端视频画面的view
        refreshRemoteVideoViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // exitRoom returns at once when the room was never entered, e.g. when permissions were
        // denied.
        exitRoom();
        isInVideoRoom = false;
        if (openGsensorType.equals("1")) {
            myOrientoinListener.disable();
        }
    }

    private void exitRoom() {
        if (mTRTCCloud == null) {
            return;
        }
        // Capture and preview are stopped before leaving the room; the listener is cleared before
        // the shared instance is destroyed, so the next enterRoom obtains a new instance from
        // sharedInstance.
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.exitRoom();
        if (mTRTCCloud != null) {
            mTRTCCloud.setListener(null);
        }
        mTRTCCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tile id maps to its index in mRemoteViewList, and the main view maps to -1, which
        // swapVideoView2Local reads as the local preview.
        if (id == R.id.trtc_ic_back) {
            finish();
        } else if(id == R.id.trtc_tc_cloud_view_main) {
            swapVideoView2Local(-1);
        } else if(id == R.id.trtc_tc_cloud_view_1) {
            swapVideoView2Local(0);
        } else if(id == R.id.trtc_tc_cloud_view_2) {
            swapVideoView2Local(1);
        } else if(id == R.id.trtc_tc_cloud_view_3) {
            swapVideoView2Local(2);
        } else if(id == R.id.trtc_tc_cloud_view_4) {
            swapVideoView2Local(3);
        } else if(id == R.id.trtc_tc_cloud_view_5) {
            swapVideoView2Local(4);
        } else if(id == R.id.trtc_tc_cloud_view_6) {
            swapVideoView2Local(5);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE) {
            // Counts granted results; the screen proceeds only when every requested permission was
            // granted, otherwise it stays open with a toast and no room is entered.
            for (int ret : grantResults) {
                if (ret == PackageManager.PERMISSION_GRANTED)
                    mGrantedCount++;
            }
            if (mGrantedCount == permissions.length) {
                initView(); // 获取权限成功，开始初始化视图
                makeCallSuccess();
            } else {
                Toast.makeText(this, "用户没有允许需要的权限，加入通话失败", Toast.LENGTH_SHORT).show();
            }
            mGrantedCount = 0;
        }
    }

    private boolean checkPermission() {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permission = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Only the permissions still missing are requested; returning false hands control to
            // onRequestPermissionsResult.
            if (permission.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permission.toArray(new String[0]),
                        REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    private void showFloatView(int currentSec) {
        // Without the overlay permission nothing happens and the call stays on this screen.
        boolean hasPermission = TSLFloatWindowUtil.checkFloatWindowPermission(this);
        if (hasPermission) {
            Intent intent = new Intent(TSLYMZCallV2Activity.this, TSLCallV2Service.class);
            // At least one remote user must have video available, since the float window shows one
            // remote uid taken from getRemoteUid.
            if (mRemoteViewUidList.size() == 0) {
                Toast.makeText(this,"房间无开启视频成员", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("jsonInitData", jsonInitData);
            intent.putExtra("remoteUid", getRemoteUid());
            intent.putExtra("ROOMID", mRoomId);
            intent.putExtra("myId", mUserId);
            intent.putExtra("appid", mSDKId);
            intent.putExtra("sig", mUserSign);
            // The elapsed seconds from the event travel with the Intent, so the call timer can
            // continue from the same value.
            intent.putExtra("timeSec", currentSec);
            intent.setData(mUri);
            //后传给视频通话界面
            intent.putExtra("REMOTEID", remoteId);
            startService(intent);

            // Finishing runs onDestroy, which leaves the room on this screen before the service
            // carries the call on.
            finish();
        }
    }

    /**
     * Index of the remote tile now occupying the main slot, or -1 when the local preview is there.
     */
    int whichInLocal = -1;

    /**
     * Returns the uid shown in the main slot; with the local preview there it falls back to the
     * first remote uid, and with no remote video to "".
     */
    private String getRemoteUid(){

        if(whichInLocal >= 0){
            return mRemoteViewUidList.get(whichInLocal);
        }else if(mRemoteViewUidList.size() > 0){
            return mRemoteViewUidList.get(0);
        }else{
            return "";
        }
    }

    /**
     * Swaps layout parameters rather than video sources, so each view keeps its stream and only
     * its size and position change; clicking the tile already in the main slot does nothing.
     */
    private void swapVideoView2Local(int which){

        if(which == whichInLocal) return;
        // Example: main slot local (-1), click view_2 (which 1): view_2 takes the main parameters,
        // the local preview takes view_2's small slot, and whichInLocal becomes 1.
        if(whichInLocal==-1 && which>=0){
            //主view显示本地画面时点击了远程的第which个，把它换到主view

            ViewGroup.LayoutParams params = mLocalPreviewView.getLayoutParams();
            ViewGroup.LayoutParams params2 = mRemoteViewList.get(which).getLayoutParams();

            mRemoteViewList.get(which).setLayoutParams(params);
            mLocalPreviewView.setLayoutParams(params2);

            whichInLocal = which;
        }else if(whichInLocal >= 0 && which==-1) {

            //点击了远程的第whichInLocal个，现在需要点击main，把mainId给换回来

            ViewGroup.LayoutParams params = mLocalPreviewView.getLayoutParams();
            ViewGroup.LayoutParams params2 = mRemoteViewList.get(whichInLocal).getLayoutParams();

            mRemoteViewList.get(whichInLocal).setLayoutParams(params);
            mLocalPreviewView.setLayoutParams(params2);

            whichInLocal = which;
        }else if(whichInLocal>=0  && which>=0){

            ViewGroup.LayoutParams params = mRemoteViewList.get(whichInLocal).getLayoutParams();
            ViewGroup.LayoutParams params2 = mRemoteViewList.get(which).getLayoutParams();

            mRemoteViewList.get(which).setLayoutParams(params);
            mRemoteViewList.get(whichInLocal).setLayoutParams(params2);

            whichInLocal = which;
        }


        //bring to front
        if(whichInLocal!=-1) mRlContent.bringChildToFront(mLocalPreviewView);
        for (int i=0;i<mRemoteViewList.size();i++) {
            if(whichInLocal!=i) mRlContent.bringChildToFront(mRemoteViewList.get(i));
        }
        mRlContent.bringChildToFront(mContainer);

    }

    /**
     * 媒体通道相关回调，包括状态通知、性能数据统计等，如需使用，请继承 {@link TRTCCloudListener} 添加您自己的响应逻辑
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {

        /**
         * The inner class can already reach the activity's members directly; the weak reference is
         * read only in onError for the toast and the room exit.
         */
        private WeakReference<TSLYMZCallV2Activity> mContext;

        public TRTCCloudImplListener(TSLYMZCallV2Activity activity) {
            super();
            mContext = new WeakReference<TSLYMZCallV2Activity>(activity);
        }

        // 首次进入房间的回调
        @Override
        public void onEnterRoom(long result) {
            super.onEnterRoom(result);
            Log.d(TAG, "onEnterRoom");
            // 刷新显示远端视频画面的view
            refreshRemoteVideoViews();
        }

        /**
         * 该回调表示远端用户的视频画面变为可用或不可用
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.d(TAG, "onUserVideoAvailable" + " userId " + userId + ", mUserCount " + mUserCount + ","
                           + "available " + available);
            int index = mRemoteViewUidList.indexOf(userId);
            if (available) {
                // A repeated available notice for the same uid is ignored, so a uid never occupies
                // two tiles.
                if (index != -1)  return;
                mRemoteViewUidList.add(userId);
                refreshRemoteVideoViews();
            } else {
                if (index == -1) return;
                String  anchorRemoteuid = getRemoteUid();
                // If the user who is leaving fills the main slot, the layout is first restored to
                // the local preview. Removing the uid shifts the later indexes, so whichInLocal
                // would otherwise point at the wrong view: when a user in an earlier slot leaves,
                // the main user moves down one slot, and so does the main position.
                if(!TextUtils.isEmpty(anchorRemoteuid) && anchorRemoteuid.equals(userId)){
                    mLocalPreviewView.performClick();
                } else if (index < whichInLocal) {
                    swapVideoView2Local(whichInLocal - 1);
                }
                mRemoteViewUidList.remove(userId);
                refreshRemoteVideoViews();
            }

        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            // 回调远程用户进入房间
            callEstablish(true); // 回调通话成功
            if (mRemoteUidList.indexOf(userId) == -1) { // 如果远程用户列表中没有远程用户id
                mRemoteUidList.add(userId); // 远程用户加入到远程用户id列表中(远程用户加入房间)
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            // 回调远程用户离开房间
            if (mRemoteUidList.indexOf(userId) != -1) { // 如果远程用户列表中有远程用户id
                mRemoteUidList.remove(userId); // 远程用户离开房间远程用户id移除移除
            }
            // The report carries the list size after removal, e.g. two remote users with one
            // leaving gives remoteSize "1".
            callUserExit(userId); // 退出用户
        }

        @Override
        public void onError(final int errorCode, final String errorMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            // The error is reported as CALL_EXCEPTION before the toast, so it is reported even
            // when the activity reference is gone.
            makeCallError(errorCode, errorMsg);
            TSLYMZCallV2Activity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity,
                        "onError: " + errorMsg + "[" + errorCode +"]",
                        Toast.LENGTH_SHORT).show();
                // Only this error code leaves the room; other errors keep the session and this
                // screen running.
                if (errorCode == -3301) {
                    activity.exitRoom();
                }
            }
        }

    }

    private void muteVideo() {

    }

    /**
     * Stops or restarts local audio capture rather than muting the stream, so while muted no
     * microphone audio is captured or sent.
     */
    private void muteAudio(boolean mute) {

        isMuteAudio = mute;

        if (isMuteAudio) {
            //关闭麦克风
            mTRTCCloud.stopLocalAudio();
        } else {
            //打开麦克风
            mTRTCCloud.startLocalAudio();
        }
    }

    boolean isMuteAudio = false;

    private void switchCamera() {
        mTRTCCloud.switchCamera();
        // Tracks the lens in use so a later startLocalPreview reopens the same camera.
        mIsFrontCamera = !mIsFrontCamera;
    }

    private void showDebugView() {
        //切换调试信息浮层的显示级别
        mLogLevel = (mLogLevel + 1) % 3;
        mTRTCCloud.showDebugView(mLogLevel);
    }

    /**
     * 接受到拨打电话按钮事件
     *
     * @param event
     */
    @Subscribe
    public void onEvent(TSLCallAcceptCallEvent event) {

        Log.i(TAG, "=====TSLCallAcceptCallEvent=====");
    }

    /**
     * Observer 回调
     *
     * @param o
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {

        Log.i(TAG, "=====update=====");
    }

    /**
     * 接受到切换前后摄像头事件
     *
     * @param event
     */
    @Subscribe
    public void onEvent(TSLCallSwitchCameraEvent event) {
        switchCamera();
    }

    /**
     * 接受到结束视频通话回复音频通话事件
     *
     * @param event
     */
    @Subscribe
    public void onEvent(TSLCallChangeVideoToSoundEvent event) {
        // Only the local preview stops; local audio keeps being captured, so the call continues as
        // voice.
        mTRTCCloud.stopLocalPreview();
    }

    /**
     * 接收到开启视频通话事件
     *
     * @param event
     */
    @Subscribe
    public void onEvent(TSLCallChangeSoundToVideoEvent event) {
        // 开启本地视频的预览
        mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
    }

    /**
     * 接受到开启关闭静音事件
     *
     * @param event
     */
    @Subscribe
    public void onEvent(TSLCallSwitchMuteAudioEvent event) {

        muteAudio(event.isMute);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState , @Nullable PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        Log.i(TAG, "=====onSaveInstanceState=====");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.i(TAG, "=====onRestoreInstanceState=====");
    }

    private void refreshRemoteVideoViews() {
        for (int i = 0; i < mRemoteViewList.size(); i++) {
            if (i < mRemoteViewUidList.size()) {
                String remoteUid = mRemoteViewUidList.get(i);
                // FIT is set first and then replaced for the "0" or "1" settings, so an unknown
                // fill setting still leaves a defined mode.
                mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                mTRTCCloud.setRemoteViewFillMode(remoteUid, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                switch (remoteFillModel){
                    case "0":
                        //0=充满  1=适应
                        mTRTCCloud.setRemoteViewFillMode(remoteUid, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                        break;
                    case "1":
                        mTRTCCloud.setRemoteViewFillMode(remoteUid, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                        break;
                    default:
                        break;
                }
                if (mTRTCCloud != null) {
                    mTRTCCloud.startRemoteView(remoteUid, mRemoteViewList.get(i));
                }
            } else {
                // Tiles beyond the number of video uids are hidden; uids beyond the sixth stay in
                // the list but get no tile.
                mRemoteViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 接受到结束视频通话挂断事件
     * @param event
     */
    @Subscribe
    public void onEvent(TSLCallEndCallEvent event) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userAction", 2060);
        jsonObject.put("actionParam", mUserId);
        jsonObject.toJSONString().getBytes();
        // Only the CALL_END status is reported here; leaving the room happens in onDestroy.
        callEnd();
    }

    /***
     * 接受到显示悬浮窗事件
     * @param event
     */
    @Subscribe
    public void onEvent(TSLCallShowInFloatWindowEvent event) {
        int currentSec = formatTime(event.timeString);
        showFloatView(currentSec);
    }

    /**
     * "07:23" 转化为 秒 的格式
     */
    public int formatTime(String timeFormat) {
        int currentSec = 0;
        try {
            String[] arr = timeFormat.split(":");
            int minute = Integer.parseInt(arr[0]);
            int cSec = Integer.parseInt(arr[1]);
            currentSec = minute * 60 + cSec;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return currentSec;
    }

    /**
     *
     * @param event
     */
    @Subscribe
    public void onEvent(WaitInRoomEvent event) {
        // Reports CALL_ESTABLISH with the current room id and elapsed seconds.
        callEstablish(false);
    }

    /***
     * 接受到开启关闭扬声器事件
     * @param event
     */
    @Subscribe
    public void onEvent(TSLCallSwitchSpeakerEvent event) {

        // Before enterRoom or after exitRoom the event is ignored and isFree keeps its old value.
        if(mTRTCCloud != null) {
            // 设置音频路由: isFree true：免提模式: false：接听模式 默认为免提
            isFree = event.isFree;
            mTRTCCloud.setAudioRoute(event.isFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        }
    }

    /**
     * 结束弹窗
     */
    private void endcallDialog() {
    }

    private void callEnd() {

        HashMap map = new HashMap<>();
        map.put(TSLCallConstant.STATUS, TSLCallConstant.CALL_END);
        map.put("callId", mRoomId);
        TSLCallModule.onCallStatusListener(map);
    }

    private void makeCallSuccess() {
        enterRoom();
        // A return from the float window already reported CALL_ESTABLISH in onCreate, so the
        // start-success status is sent only for a fresh call.
        if (!from_window) { // 不是从悬浮窗返回时，进入房间后回调连接成功
            HashMap map = new HashMap<>();
            map.put(TSLCallConstant.STATUS, TSLCallConstant.CALL_START_SUCCESS);
            map.put("callId", mRoomId);
            TSLCallModule.onCallStatusListener(map);
        }
    }

    private void makeCallError(int errCode, String errMsg) {

        HashMap map = new HashMap<>();
        map.put(TSLCallConstant.STATUS, TSLCallConstant.CALL_EXCEPTION);
        map.put("callId", mRoomId);
        // The code is sent as a string, so every value in the status map is a String.
        map.put("errCode", errCode + "");
        map.put("errMsg", errMsg);
        TSLCallModule.onCallStatusListener(map);
    }

    // 回调通话连接成功
    public synchronized void callEstablish(boolean isFromWindow) {
        // Every status map carries STATUS plus the call's fields; here timeSec is the value read
        // at creation, not the time of the report.
        HashMap map = new HashMap<>();
        map.put(TSLCallConstant.STATUS, TSLCallConstant.CALL_ESTABLISH);
        map.put("callId", mRoomId);
        map.put("timeSec", mTimeSec + "");
        TSLCallModule.onCallStatusListener(map);
    }

    // 回调远程用户退出
    public synchronized void callUserExit(String remoteId) {
        // The parameter hides the remoteId field, so the map gets the leaving user's uid, not the
        // REMOTEID extra.
        HashMap map = new HashMap<>();
        map.put(TSLCallConstant.STATUS, TSLCallConstant.CALL_USEREXIT);
        map.put("remoteId", remoteId);
        map.put("remoteSize", mRemoteUidList.size() + "");
        TSLCallModule.onCallStatusListener(map);
    }

    //根据 device 方向自动设置编码策略
    private class MyOrientoinListener extends OrientationEventListener {
        public MyOrientoinListener(Context context) {
            super(context);
        }

        public MyOrientoinListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Readings of exactly 45, 135, 225 or 315, and -1 when the device lies flat, match no
            // branch and keep the current rotation.
            if((orientation >= 0 && orientation< 45) || orientation > 315){
                changeRemoteRotation(1);
                Log.e("onOrientationChanged===", "设置竖屏");
            } else if (orientation > 225 && orientation < 315) {
                changeRemoteRotation(2);
                Log.e("onOrientationChanged===", "设置横屏");
            } else if (orientation > 45 && orientation < 135) {
                changeRemoteRotation(4);
                Log.e("onOrientationChanged===", "设置反向横屏");
            } else if (orientation > 135 && orientation < 225) {
                changeRemoteRotation(3);
                Log.e("onOrientationChanged===", "反向竖屏");
            }
        }
    }

    private void changeRemoteRotation(int type) {
        // Repeated readings in the same quadrant return here, so the encoder is reconfigured only
        // when the quadrant changes.
        if (type == rotationType) {
            return;
        }
        // Orientation readings that arrive before enterRoom has created encParam are dropped;
        // rotationType stays unchanged, so they are applied later. Readings after the room was
        // left (mTRTCCloud null) are dropped too.
        if (encParam == null || mTRTCCloud == null) {
            return;
        }
        rotationType = type;
        // Even types (2 landscape, 4 reverse landscape) select landscape mode and odd types
        // portrait mode, e.g. type 4 gives 4 % 2 == 0 and landscape.
        encParam.videoResolutionMode = rotationType % 2 == 0 ?
                TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        // Types above the SDK's 180-degree constant get a 180-degree encoder rotation and all
        // others none, so only some orientations are encoded upside down.
        if (rotationType > TRTCCloudDef.TRTC_VIDEO_ROTATION_180) {
            mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_180);
        } else {
            mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        }
        // 更新编码器参数
        mTRTCCloud.setVideoEncoderParam(encParam);
    }
}
