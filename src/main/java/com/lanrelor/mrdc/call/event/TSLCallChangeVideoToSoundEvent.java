/*
 * Carries no fields, so only its type distinguishes this event.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 视频切换到语音
 */
public class TSLCallChangeVideoToSoundEvent {
    public TSLCallChangeVideoToSoundEvent() {

    }
}
