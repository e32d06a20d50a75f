package com.tencent.imsdk.v2;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): custom element. */
public class V2TIMCustomElem extends V2TIMElem {
}
