package com.tencent.imsdk.v2;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): result callback. */
public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
