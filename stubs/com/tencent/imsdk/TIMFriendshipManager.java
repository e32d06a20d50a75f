package com.tencent.imsdk;

import com.tencent.imsdk.v2.IMCloud;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): profiles from the in-memory IM
 * cloud; needs a logged-in user. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        callBack.onSuccess(IMCloud.getInstance().getProfile(me));
    }

    /** Unknown users are left out of the list. */
    public void getUsersProfile(List<String> users, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            callBack.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> profiles = new ArrayList<>();
        for (String user : users) {
            TIMUserProfile profile = IMCloud.getInstance().getProfile(user);
            if (profile != null) profiles.add(profile);
        }
        callBack.onSuccess(profiles);
    }
}
