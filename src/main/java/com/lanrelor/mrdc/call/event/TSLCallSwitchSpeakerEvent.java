package com.lanrelor.mrdc.call.event;

/**
 * @description 扬声器/听筒切换
 * @param isFree -> true 扬声器 false 听筒
 */
public class TSLCallSwitchSpeakerEvent {
    /**
     * Public and mutable; only the constructor in this class assigns it.
     */
    public boolean isFree;

    public TSLCallSwitchSpeakerEvent(boolean isFree) {
        this.isFree = isFree;
    }


}
