/*
 * Declares a voice player driven by URL and a recorder driven by file path. Player events come in
 * through onVoicePlayEvent, and stopRecord returns a String.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import com.lanrelor.mrdc.teslacore.util.TSLMediaUtil;

public interface TSLMediaAdapterInterface {

    boolean playVoice(String url);

    void pauseVoice();

    void stopVoice();

    int getCurrentPosition();

    void seekTo(int time);

    void onVoicePlayEvent(TSLMediaUtil.PlayerEvent event);

    boolean startRecord(String path);

    String stopRecord();
}
