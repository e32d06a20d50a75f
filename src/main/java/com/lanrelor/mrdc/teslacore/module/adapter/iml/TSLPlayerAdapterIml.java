/*
 * Plays local audio files through a single MediaPlayer that is reused across calls. playVoice
 * requests storage permissions, checks the "filePath" parameter, then resets and restarts the
 * shared player. When playback finishes it posts a TSLPlayerVoiceCompleteEvent on the default
 * EventBus. pauseVoice and stopVoice act on the same instance, and do nothing until a first play
 * has created it.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.event.TSLPlayerVoiceCompleteEvent;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPlayerAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class TSLPlayerAdapterIml extends TSLAdapterIml implements TSLPlayerAdapterInterface {

    /**
     * Created lazily on the first play and kept afterwards; every method here works on this one
     * instance.
     */
    private MediaPlayer player;

    @Override
    public void playVoice(final Context context, final JSONObject jsonObject, final TSLCallAdapterInterface tslCallAdapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
                .subscribe(new TSLObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean aBoolean) {
                        final String filePath = TSLModuleUtil.initParam(jsonObject,"play", "filePath", tslCallAdapterInterface);
                        // When initParam returns null, the method returns without a success
                        // report.
                        if (filePath == null) return;
                        if (!new File(filePath).exists()) {
                            tslCallAdapterInterface.error("play:fail file " + filePath + " is not exist");
                            return;
                        }
                        if (player == null) {
                            player = new MediaPlayer();
                        }
                        // The listener is set again on every play so that the completion event
                        // carries the path of the file that most recently started.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                                EventBus.getDefault().post(new TSLPlayerVoiceCompleteEvent(filePath));
                            }
                        });
                        try {
                            // reset returns the player to the idle state, which setDataSource
                            // needs after a previous playback or stop.
                            player.reset();
                            FileInputStream is = new FileInputStream(filePath);
                            player.setDataSource(is.getFD());
                            // prepare is synchronous, so start and the success report only follow
                            // once the file has been read.
                            player.prepare();
                            player.start();
                            tslCallAdapterInterface.success("playVoice:ok");
                        } catch (IOException e) {
                            WXLogUtils.e("TSLPlayerModule", "play error:" + e);
                            tslCallAdapterInterface.error("play:fail " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        tslCallAdapterInterface.error("play:fail " + throwable.getMessage());
                    }
        });
    }

    @Override
    public void pauseVoice() {
        // The isPlaying check means pause is only called while the player is actually playing.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void stopVoice() {
        if (player != null) {
            player.stop();
        }
    }
}
