package com.tencent.imsdk;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): element kinds. */
public enum TIMElemType {
    Text, Image, Sound, Custom, File, GroupTips, Face, Video
}
