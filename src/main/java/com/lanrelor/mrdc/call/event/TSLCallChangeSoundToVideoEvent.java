/*
 * Carries no fields, so only its type distinguishes this event.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 语音切换到视频
 */
public class TSLCallChangeSoundToVideoEvent {
    public TSLCallChangeSoundToVideoEvent() {

    }
}
