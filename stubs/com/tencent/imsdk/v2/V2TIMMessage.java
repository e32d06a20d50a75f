package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): V2 view of the V1 message that
 * it wraps. userID is set for C2C messages only, groupID for group messages only. */
public class V2TIMMessage {
    private final TIMMessage timMessage;

    V2TIMMessage(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    TIMMessage getTIMMessage() {
        return timMessage;
    }

    public String getMsgID() {
        return timMessage.getMsgId();
    }

    public long getTimestamp() {
        return timMessage.timestamp();
    }

    public int getStatus() {
        return timMessage.status().getStatus();
    }

    public String getUserID() {
        return timMessage.getConversationType() == TIMConversationType.C2C ? timMessage.getPeer() : null;
    }

    public String getGroupID() {
        return timMessage.getConversationType() == TIMConversationType.Group ? timMessage.getPeer() : null;
    }

    public V2TIMImageElem getImageElem() {
        TIMElem elem = timMessage.getElement(0);
        return elem instanceof TIMImageElem ? new V2TIMImageElem((TIMImageElem) elem) : null;
    }

    public V2TIMSoundElem getSoundElem() {
        TIMElem elem = timMessage.getElement(0);
        return elem instanceof TIMSoundElem ? new V2TIMSoundElem((TIMSoundElem) elem) : null;
    }

    public V2TIMCustomElem getCustomElem() {
        TIMElem elem = timMessage.getElement(0);
        return elem instanceof TIMCustomElem ? new V2TIMCustomElem() : null;
    }
}
