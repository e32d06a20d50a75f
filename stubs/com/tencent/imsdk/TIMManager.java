package com.tencent.imsdk;

import com.tencent.imsdk.v2.V2TIMManager;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): V1 manager; the login state is the V2 one. */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    public String getLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }
}
