package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): one element of a message. */
public class TIMElem {
    private final TIMElemType type;

    protected TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }

    /** The element as it reaches a receiver's copy of the message (stand-in helper). */
    public TIMElem copyForReceiver() {
        return this;
    }
}
