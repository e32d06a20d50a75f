/*
 * Shows an ongoing video call as a small draggable overlay window and keeps the call media running
 * while it is shown. Each start command reads the call parameters from the intent and replaces the
 * overlay. One second later it joins the room as anchor, with local audio and a camera preview in
 * the overlay's video view. The remote user list kept by the room listener decides whether that
 * view shows the local camera or a remote stream. Tapping the overlay reopens the call activity
 * with the same parameters and the elapsed seconds, then stops the service; a local close
 * broadcast also removes the overlay and stops it, and destruction leaves the room.
 */
package com.lanrelor.mrdc.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.lanrelor.mrdc.teslacore.util.ScreenUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFloatWindowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TSLCallV2Service extends Service {
	private static final String TAG = "TSLCallV2Service";
	private WindowManager.LayoutParams wmp;
	private View mView;
	private int mTouchStartX, mTouchStartY, mTouchCurrentX, mTouchCurrentY;
	private int mStartX, mStartY, mStopX, mStopY;
	/**
	 * Set when the last gesture travelled 15 px or more on either axis; onTouch returns it so that
	 * a drag consumes the release and is not turned into a click.
	 */
	private boolean isMove;
	/**
	 * Seeded from the "timeSec" extra of each command, raised by the timer, and passed back as
	 * "timeSec" when the overlay is tapped.
	 */
	private int mTimeSec;//通话时长
	private Timer timer = null;
	private TimerTask timerTask;
	private Handler mHandler = new Handler();
	/**
	 * Parsed only from the first command's jsonInitData and kept for the service's lifetime, while
	 * the jsonInitData string itself is refreshed by every command.
	 */
	private JSONObject jsonInitDataObject;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;
	private LocalReceiver localReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("ssssss", "onCreate");
		// Only in-app local broadcasts with ACTION_CLOSE_VIDEO_FLOATWINDOW reach LocalReceiver,
		// which removes the overlay and stops the service.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction(TSLCallConstant.ACTION_CLOSE_VIDEO_FLOATWINDOW);
		localReceiver = new LocalReceiver();
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				mTimeSec ++;
			}
		};
		// Adds 1 to mTimeSec each second on the timer thread, starting one second from now. A
		// TimerTask can be scheduled only once, so later commands only reset mTimeSec.
		timer.schedule(timerTask,1000,1000);
	}

	@Override
	public void onDestroy() {
		// Teardown unregisters the receiver, drops a room entry still pending, stops the seconds
		// counter and leaves the call room.
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(localReceiver);
		}
		if(timer != null){
			timer.cancel();
		}
		if(timerTask != null){
			timerTask.cancel();
		}
		// Returns at once if enterRoom never ran, since mTRTCCloud is then still null.
		exitRoom();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("ssssss", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("ssssss", "onStartCommand");
		handleCmd(intent);
		// With START_NOT_STICKY a killed service is not recreated with a null intent, so handleCmd
		// does not receive a null restart intent.
		return START_NOT_STICKY;
	}

	private void handleCmd(Intent intent) {
		remoteUid = intent.getStringExtra("remoteUid");
		// A missing or empty remoteUid stops the service before any overlay or room entry is set
		// up.
		if (remoteUid == null || remoteUid.length() == 0) {
			stopSelf();
			return;
		}
		if(jsonInitDataObject == null){
			jsonInitData = intent.getStringExtra("jsonInitData");
			jsonInitDataObject = JSON.parseObject(jsonInitData);
		}
		// A fresh list on each command, so remote users seen under an earlier command are
		// forgotten; the room listener fills it again.
		mRemoteUidList = new ArrayList<>();
		jsonInitData = intent.getStringExtra("jsonInitData");
		mRoomId = intent.getStringExtra("ROOMID");
		mUserId = intent.getStringExtra("myId");
		// "appid" must be a decimal integer string; a missing or non-numeric value throws
		// NumberFormatException here.
		mSDKId = Integer.parseInt(intent.getStringExtra("appid"));
		mUserSign = intent.getStringExtra("sig");
		mTimeSec = intent.getIntExtra("timeSec",0);
		remoteId = intent.getStringExtra("REMOTEID");
		// Held in a final local so the click handler can forward the same data Uri to the
		// activity.
		final Uri uri = intent.getData();

		// A later command replaces the window that the earlier one showed.
		if (mView != null) {
			TSLFloatWindowUtil.removeViewFromWindow(this, mView);
		}
		mView = LayoutInflater.from(this).inflate(R.layout.float_window_v2, null);
		// The touch listener drags the overlay; the click listener below fires only when that
		// listener did not mark the gesture as a drag.
		mView.findViewById(R.id.float_window_view).setOnTouchListener(new FloatingListener());
		mView.findViewById(R.id.float_window_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转回通话界面
				Intent intent = new Intent(TSLCallV2Service.this, TSLYMZCallV2Activity.class);
				intent.putExtra("jsonInitData",jsonInitData);
				intent.putExtra("ROOMID",mRoomId);
				intent.putExtra("myId",""+mUserId);
				intent.putExtra("appid",""+mSDKId);
				intent.putExtra("sig",mUserSign);
				intent.putExtra("REMOTEID",remoteId);
				intent.putExtra("timeSec",mTimeSec);
				intent.setData(uri);
				intent.putExtra("FROM_WINDOW",true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TSLCallV2Service.this.startActivity(intent);
				TSLFloatWindowUtil.removeViewFromWindow(TSLCallV2Service.this,mView);
				TSLFloatWindowUtil.setIsShowVideoFloatWindow(false);
				// 释放本悬浮窗口
				stopSelf();
			}
		});
		// Runs one second later on the main thread unless the service is destroyed first; enterRoom
		// needs mView inflated and mRemoteUidList created, both done above.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				enterRoom();
			}
		}, 1000);
		// The four dip values are converted to pixels for this device's density; the right gravity
		// makes the window's x count leftwards from the right edge.
		wmp = TSLFloatWindowUtil.getFloatWindowParams(Gravity.TOP | Gravity.RIGHT, ScreenUtil.dip2px(this, 50),
				ScreenUtil.dip2px(this, 80), ScreenUtil.dip2px(this, 100), ScreenUtil.dip2px(this, 160));//控制悬浮窗显示的位置，大小
		TSLFloatWindowUtil.addViewToWindow(this, mView, wmp);
		TSLFloatWindowUtil.setIsShowVideoFloatWindow(true);

	}


	/**
	 * Used by the close broadcast; stopSelf leads to onDestroy, which leaves the room.
	 */
	private void removeFloatWindow() {
		TSLFloatWindowUtil.removeViewFromWindow(this, mView);
		TSLFloatWindowUtil.setIsShowVideoFloatWindow(false);
		// 释放本悬浮窗口
		stopSelf();
	}


//视频通话
	// 房间信息
	private int mSDKId; // SDKAppID
	private String mRoomId; // 房间号
	private String mUserId; // 用户Id
	private String mUserSign; // UserSig
	private TXCloudVideoView mLocalPreviewView;
	String remoteUid;
	private TRTCCloud mTRTCCloud;
	private List<String> mRemoteUidList; // 远端用户列表
	private String remoteId;//被呼叫者id
	private String jsonInitData;//json初始化数据
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops local audio and preview before leaving, then clears the listener and releases the
	 * shared instance so a later enterRoom gets a new one.
	 */
	private void exitRoom() {
		if (mTRTCCloud == null) {
			return;
		}
		mTRTCCloud.stopLocalAudio();
		mTRTCCloud.stopLocalPreview();
		mTRTCCloud.exitRoom();
		if (mTRTCCloud != null) {
			mTRTCCloud.setListener(null);
		}
		mTRTCCloud = null;
		TRTCCloud.destroySharedInstance();
	}
	
	private void enterRoom() {
		// The overlay's single main view serves for both the local preview and, once someone
		// joins, the remote stream.
		mLocalPreviewView = (TXCloudVideoView)mView.findViewById(R.id.trtc_tc_cloud_view_main);
		mLocalPreviewView.setVisibility(View.VISIBLE);
		// 创建 TRTCCloud 单例
		mTRTCCloud = TRTCCloud.sharedInstance(this.getApplicationContext());
		// 设置 trtc 回调
		mTRTCCloud.setListener(new TRTCCloudListener() {
			@Override
			public void onUserVideoAvailable(String userId, boolean available) {
				super.onUserVideoAvailable(userId, available);
				Log.d(TAG, "onUserVideoAvailable userId " + userId + ",available " + available);
				// The indexOf checks make repeated callbacks harmless: a user already listed is
				// not added twice, and an unlisted user is not removed.
				int index = mRemoteUidList.indexOf(userId);
				if (available) {
					if (index != -1) return;
					mRemoteUidList.add(userId);
					refreshVideoViews();
				} else {
					if (index == -1) return;
					mRemoteUidList.remove(userId);
					// When the shown user leaves and others remain, the first remaining one is
					// shown; e.g. list [A,B] showing A, A turns off, list becomes [B] and
					// remoteUid becomes B.
					if(mRemoteUidList.size() > 0 && remoteUid.equals(userId)){
						remoteUid = mRemoteUidList.get(0);
					}
					refreshVideoViews();
				}
			}

			@Override
			public void onError(int errCode, String errMsg, Bundle extraInfo) {
				super.onError(errCode, errMsg, extraInfo);
			}
		});
		// 进入房间
		TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
		params.sdkAppId = mSDKId; // 设置 sdkAppId
		params.userId = mUserId; // 用户 id
		// The room id string must parse as an int or entering throws NumberFormatException.
		params.roomId = Integer.parseInt(mRoomId); // 设置需要加入的房间 id
		params.userSig = mUserSign; // 进房票据
		params.role = TRTCCloudDef.TRTCRoleAnchor; // 指定主播角色
		mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL); //指定 VideoCall 场景
		// 开启本地音频和摄像头预览
		mTRTCCloud.startLocalAudio();
		mTRTCCloud.startLocalPreview(true, mLocalPreviewView); // 开启本地预览

		// 修改 SDK 美颜参数
		TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
		beautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
		beautyManager.setBeautyLevel(5); //美颜等级，取值范围:0-9；0代表关闭
		beautyManager.setWhitenessLevel(1); //美白等级，取值范围:0-9；0代表关闭
		TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
		encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
		encParam.videoFps = TSLCallConstant.VIDEO_FPS;
		encParam.videoBitrate = TSLCallConstant.RTC_VIDEO_BITRATE;
		encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
		mTRTCCloud.setVideoEncoderParam(encParam);
	}

	/**
	 * With no remote video the view returns to the local camera; otherwise it renders remoteUid's
	 * stream in the same view.
	 */
	private void refreshVideoViews() {

		int count = mRemoteUidList.size();
		if (count == 0) {
			mTRTCCloud.stopLocalPreview();
			mTRTCCloud.startLocalPreview(true, mLocalPreviewView);
		} else {
			mTRTCCloud.startRemoteView(remoteUid, mLocalPreviewView);
		}
	}

	/**
	 * Maps the preview view's id to a list slot, view_1 to view_6 giving indices 0 to 5; any other
	 * id falls back to the first user, or "" when the list is empty. A slot beyond the list size
	 * throws IndexOutOfBoundsException.
	 */
	private String getRemoteUid(){
		int ID = mLocalPreviewView.getId();
		if(ID == R.id.trtc_tc_cloud_view_1){
			return mRemoteUidList.get(0);
		}else if(ID == R.id.trtc_tc_cloud_view_2){
			return mRemoteUidList.get(1);
		}else if(ID == R.id.trtc_tc_cloud_view_3){
			return mRemoteUidList.get(2);
		}else if(ID == R.id.trtc_tc_cloud_view_4){
			return mRemoteUidList.get(3);
		}else if(ID == R.id.trtc_tc_cloud_view_5){
			return mRemoteUidList.get(4);
		}else if(ID == R.id.trtc_tc_cloud_view_6){
			return mRemoteUidList.get(5);
		}
		return mRemoteUidList.size() == 0 ? "" : mRemoteUidList.get(0);
	}

	class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			removeFloatWindow();
		}
	}

	private class FloatingListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isMove = false;
					mTouchStartX = (int) event.getRawX();
					mTouchStartY = (int) event.getRawY();
					mStartX = (int) event.getRawX();
					mStartY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					mTouchCurrentX = (int) event.getRawX();
					mTouchCurrentY = (int) event.getRawY();
					// Because x counts from the right edge, moving the finger 10 px right lowers x
					// by 10; y counts down from the top and follows the finger directly.
					wmp.x -= mTouchCurrentX - mTouchStartX;
					wmp.y += mTouchCurrentY - mTouchStartY;
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					wm.updateViewLayout(mView, wmp);

					// Advancing the start point makes each move apply only the delta since the
					// previous event, not since the press.
					mTouchStartX = mTouchCurrentX;
					mTouchStartY = mTouchCurrentY;
					break;
				case MotionEvent.ACTION_UP:
					mStopX = (int) event.getRawX();
					mStopY = (int) event.getRawY();
					// e.g. press at (100,200) and release at (110,214): both offsets are under 15,
					// so it stays a tap and onClick fires.
					if (Math.abs(mStartX - mStopX) >= 15 || Math.abs(mStartY - mStopY) >= 15) {
						isMove = true;
					}
					break;
			}
			// Down and move events return false, so the view still gets them and can detect the
			// click.
			return isMove;
		}
	}
}
