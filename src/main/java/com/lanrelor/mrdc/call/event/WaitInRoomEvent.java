/*
 * Carries no fields, so only its type distinguishes this event.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 在房间中等待
 */
public class WaitInRoomEvent {
    public WaitInRoomEvent() {

    }
}
