/*
 * Carries no fields, so only its type distinguishes this event.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 切换摄像头
 */
public class TSLCallSwitchCameraEvent {
    public TSLCallSwitchCameraEvent() {

    }
}
