/*
 * Carries a single preformatted time string in a public, mutable field.
 */
package com.lanrelor.mrdc.call.event;

/**
 * @description 显示在悬浮窗
 */
public class TSLCallShowInFloatWindowEvent {
    public String timeString;

    public TSLCallShowInFloatWindowEvent(String timeString) {
        this.timeString = timeString;
    }

}
