/*
 * Bridges the IM SDK's incoming-message callback to java.util.Observable. The single instance
 * registers one advanced message listener when it is first created, and each received V2TIMMessage
 * is passed to the observers.
 */
package com.lanrelor.mrdc.teslaimnew.event;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.Observable;

/**
 * 收到的新消息：SDK 的收消息监听把每条新消息（V2TIMMessage）转给这里的观察者。
 */
public class MessageEvent extends Observable {

    private static MessageEvent instance;

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    private MessageEvent() {
        // Registration happens only when getInstance first builds the instance, so messages
        // received before that call are not delivered.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                // Without setChanged, notifyObservers returns without calling any observer.
                setChanged();
                notifyObservers(msg);
            }
        });
    }
}
