/*
 * Carries no fields, so only its type distinguishes this event.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 拒接
 */
public class TSLCallRejectCallEvent {
    public TSLCallRejectCallEvent() {

    }
}
