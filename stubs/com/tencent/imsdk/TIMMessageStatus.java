package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): message status; getStatus() equals V2TIMMessage.getStatus(). */
public enum TIMMessageStatus {
    Sending(1), SendSucc(2), SendFail(3), HasDeleted(4), HasRevoked(6);

    private final int status;

    TIMMessageStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
