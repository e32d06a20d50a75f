package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): conversation kind; value() equals V2TIMConversation.getType(). */
public enum TIMConversationType {
    C2C(1), Group(2), System(3);

    private final int value;

    TIMConversationType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
