/*
 * Wraps one string payload, stored unchanged in the public data field.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 接收通知
 */

public class TSLCallNotificationEvent {

    public String data;

    public TSLCallNotificationEvent(String data) {
        this.data = data;
    }
}
