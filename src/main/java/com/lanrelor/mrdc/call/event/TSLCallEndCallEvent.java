/*
 * Carries no fields, so only its type distinguishes this event.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 挂断
 */
public class TSLCallEndCallEvent {
    public TSLCallEndCallEvent() {

    }
}
