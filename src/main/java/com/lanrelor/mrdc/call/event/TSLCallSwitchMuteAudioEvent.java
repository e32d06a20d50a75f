package com.lanrelor.mrdc.call.event;

/**
 * @description 静音
 * @param isMute - true 静音
 */
public class TSLCallSwitchMuteAudioEvent {

    /**
     * Public and mutable, so any holder of the event can change it.
     */
    public boolean isMute;

    public TSLCallSwitchMuteAudioEvent(boolean isMute) {
        this.isMute = isMute;
    }
}
