package com.tencent.imsdk.ext.group;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): a group's details. */
public class TIMGroupDetailInfo {
    private final String groupName;
    private final String faceUrl;

    public TIMGroupDetailInfo(String groupName, String faceUrl) {
        this.groupName = groupName;
        this.faceUrl = faceUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
