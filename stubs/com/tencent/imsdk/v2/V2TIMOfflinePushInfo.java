package com.tencent.imsdk.v2;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): offline push info (no push service here). */
public class V2TIMOfflinePushInfo {
}
