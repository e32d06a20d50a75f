/*
 * Carries no fields, so only its type distinguishes this event.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 接听呼叫
 */

public class TSLCallAcceptCallEvent {
    public TSLCallAcceptCallEvent() {

    }
}
