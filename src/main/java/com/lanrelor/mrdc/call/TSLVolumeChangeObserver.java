/*
 * Registers a receiver for the system volume-change broadcast and, for changes to the music stream
 * only, reports the current volume divided by the maximum to a single listener. registerReceiver
 * and unregisterReceiver must be paired on the same context. A second register without an
 * unregister is ignored, and the listener can be replaced at any time, or set to null to mute
 * reports.
 */
package com.lanrelor.mrdc.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 音量变化监听器: follows the media (music) stream volume that the volume keys change and reports
 * it as a fraction of the maximum, 0 to 1.
 */
public class TSLVolumeChangeObserver {
    /**
     * These names are not public SDK constants, so the action and extra are spelled out as
     * strings.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    public interface VolumeChangeListener {
        void onVolumeChanged(float volume);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private VolumeChangeListener mVolumeChangeListener;
    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;

    public TSLVolumeChangeObserver(Context context) {
        mContext = context;
        // The application context is used so the AudioManager is not tied to an activity's
        // context.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentMusicVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxMusicVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        mVolumeChangeListener = volumeChangeListener;
    }

    public void registerReceiver() {
        // Registering twice would need two unregisters, so a second call is ignored.
        if (mVolumeBroadcastReceiver != null) {
            return;
        }
        mVolumeBroadcastReceiver = new VolumeBroadcastReceiver();
        mContext.registerReceiver(mVolumeBroadcastReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregisterReceiver() {
        if (mVolumeBroadcastReceiver != null) {
            mContext.unregisterReceiver(mVolumeBroadcastReceiver);
            // The field is cleared so a later registerReceiver can register again, and a repeated
            // unregister does nothing.
            mVolumeBroadcastReceiver = null;
        }
    }

    private class VolumeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mVolumeChangeListener != null
                    && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                int max = getMaxMusicVolume();
                // For example, volume 7 of a maximum of 15 reports about 0.467, and a maximum of 0
                // reports 0 instead of dividing by zero.
                mVolumeChangeListener.onVolumeChanged(max > 0 ? getCurrentMusicVolume() * 1.0f / max : 0);
            }
        }
    }
}
