package com.lanrelor.mrdc.teslacore.event;

import com.taobao.weex.bridge.JSCallback;

/**
 * Posted by tsl-container.registerBack: the page of this Weex instance takes the back button.
 */
public class TSLBackBtnListenerRegisterEvent {
    public JSCallback callback;
    public String instanceId;

    public TSLBackBtnListenerRegisterEvent(JSCallback callback, String instanceId) {
        this.callback = callback;
        this.instanceId = instanceId;
    }
}
