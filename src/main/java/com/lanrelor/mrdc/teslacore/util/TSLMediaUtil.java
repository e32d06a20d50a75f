/*
 * Wraps one shared MediaRecorder and MediaPlayer behind the media adapter interface, to record
 * microphone audio to a file and play audio files back. startRecord and stopRecord share the
 * isRecording flag and filePath, so stopRecord returns the path set by the matching startRecord.
 * Playback reuses one player, reset before each file, and reports completion to the PlayerEvent
 * registered through onVoicePlayEvent.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLMediaAdapterInterface;

import java.io.IOException;

/**
 * MediaUtil
 * 媒体相关的工具类
 */
public class TSLMediaUtil implements TSLMediaAdapterInterface{

	private static final String TAG = "MediaUtil";

	/**
	 * Created when the class loads, so the recorder and player exist before first use.
	 */
	private static TSLMediaUtil instance = new TSLMediaUtil();

	private boolean isRecording;
	private String filePath = "";
	private MediaRecorder mRecorder = null;
	private MediaPlayer player;
	private PlayerEvent mPlayerEvent;

	private TSLMediaUtil() {
		// The recorder made here is replaced by a new one in startRecord; getRecorder returns null
		// after stopRecord.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		if (player == null) {
			player = new MediaPlayer();
		}
	}

	public static TSLMediaUtil getInstance() {
		return instance;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public MediaRecorder getRecorder() {
		return mRecorder;
	}

	public void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	/**
	 * 开始录音
	 * @param fileName
	 * @return
	 */
	@Override
	public boolean startRecord(String fileName) {

		if (TextUtils.isEmpty(fileName)) {
			// Example: at millis 123 the name becomes tsl-123-voc, with no extension.
			fileName = "tsl-" + System.currentTimeMillis() + "-voc";
		}
		
		//先关闭之前开始的录音
		if (isRecording) {
			// Releases the running recorder and returns false; nothing new starts until the next
			// call, and stopRecord then returns "".
			mRecorder.release();
			mRecorder = null;
			isRecording = false;
			return false;
		}

        // Source, then format, then output file and encoder: MediaRecorder requires this order
        // before prepare.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		filePath = TSLFileUtil.getFileRootPath() + "/" + fileName;
        mRecorder.setOutputFile(filePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
            mRecorder.start();
			isRecording = true;
        } catch (Exception ex) {
            // isRecording stays false here, so stopRecord returns "".
            Log.e(TAG, "prepare() failed");
            return false;
        }

		return true;
	}

	/**
	 * 结束录音，返回录音的绝对路径
	 * @return
	 */
	@Override
	public String stopRecord() {
		// Only a started recording is stopped; otherwise the recorder is untouched.
		if (isRecording) {
			mRecorder.stop();

			mRecorder.release();
			mRecorder = null;
			isRecording = false;
			return filePath;
		}

		return "";
	}

	/**
	 * 播放音频
	 * @param filePath
	 * @return
	 */
	@Override
	public boolean playVoice(String filePath) {
		try {
			// reset returns the player to idle so setDataSource works on a player already used;
			// prepare blocks until the file is ready.
			player.reset();
			player.setDataSource(filePath);
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mPlayerEvent != null) {
						// filePath here is the parameter, not the recording path field.
						mPlayerEvent.onPlayEnd(filePath);
					}
				}
			});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false makes the player call the completion listener after an
					// error, so onPlayEnd fires then too.
					return false;
				}
			});
			return true;
		} catch (IOException e) {
			// Only IOException becomes false; other exceptions reach the caller.
			Log.e(TAG, "play error:" + e);
		}
		return false;
	}

	@Override
	public void pauseVoice() {
		if (player!=null&&player.isPlaying())
	        player.pause();
	}

	@Override
	public void stopVoice() {
		// A paused or idle player is left as it is.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			// The singleton plays again later, so a released player is replaced by a new one.
			player = new MediaPlayer();
		}
	}

	@Override
	public void onVoicePlayEvent(PlayerEvent playerEvent) {
		mPlayerEvent = playerEvent;
	}

	@Override
	public void seekTo(int percent) {
		player.seekTo(percent);
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public interface PlayerEvent {
		void onPlayEnd(String filePath);
	}



}
