package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): image sizes; the ordinal is the V2TIMImageElem type constant. */
public enum TIMImageType {
    Original, Thumb, Large
}
