package com.tencent.imsdk.ext.group;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): one result of getGroupInfo. */
public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    public TIMGroupDetailInfoResult(String groupName, String faceUrl) {
        super(groupName, faceUrl);
    }
}
