package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.v2.IMCloud;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): group info from the in-memory
 * IM cloud; needs a logged-in user. */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** Unknown groups are left out of the list. */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            callBack.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupDetailInfoResult> infos = new ArrayList<>();
        for (String id : groupIds) {
            TIMGroupDetailInfoResult info = IMCloud.getInstance().getGroupInfo(id);
            if (info != null) infos.add(info);
        }
        callBack.onSuccess(infos);
    }
}
