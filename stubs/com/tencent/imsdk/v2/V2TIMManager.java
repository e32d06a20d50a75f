package com.tencent.imsdk.v2;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;

import java.util.Collections;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): the one client device of the
 * in-memory IM cloud (IMCloud): init and login state and the SDK listener. Callbacks run on the
 * calling thread. */
public class V2TIMManager {
    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();

    private boolean initialized;
    private V2TIMSDKListener sdkListener;
    private volatile String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    /** Connects to the cloud; an sdkAppID that is not positive fails to connect. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        // The context and config are ignored here, and onConnecting followed by onConnectFailed or
        // onConnectSuccess fire before initSDK returns, whereas the real SDK connects in the
        // background and reports to the listener later.
        sdkListener = listener;
        if (listener != null) listener.onConnecting();
        if (sdkAppID <= 0) {
            if (listener != null) listener.onConnectFailed(IMCloud.ERR_INVALID_PARAMETERS, "invalid sdkAppID " + sdkAppID);
            return false;
        }
        initialized = true;
        if (listener != null) listener.onConnectSuccess();
        return true;
    }

    public void unInitSDK() {
        initialized = false;
        loginUser = null;
        sdkListener = null;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            callback.onError(IMCloud.ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
        } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            callback.onError(IMCloud.ERR_INVALID_PARAMETERS, "userID or userSig is empty");
        } else if (!IMCloud.getInstance().signIn(userID, userSig)) {
            callback.onError(IMCloud.ERR_USER_SIG_EXPIRED, "userSig expired");
        } else {
            loginUser = userID;
            callback.onSuccess();
        }
    }

    public void logout(V2TIMCallback callback) {
        if (loginUser == null) {
            callback.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        loginUser = null;
        callback.onSuccess();
    }

    /** The logged-in user ID, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        String me = loginUser;
        if (me == null) {
            callback.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMUserProfile profile = IMCloud.getInstance().addUser(me);
        if (info.getNickName() != null) profile.setNickName(info.getNickName());
        if (info.getFaceUrl() != null) profile.setFaceUrl(info.getFaceUrl());
        callback.onSuccess();
        if (sdkListener != null) {
            V2TIMUserFullInfo self = new V2TIMUserFullInfo();
            self.setNickname(profile.getNickName());
            self.setFaceUrl(profile.getFaceUrl());
            sdkListener.onSelfInfoUpdated(self);
        }
    }

    // ---- from the cloud

    void signedOut(String userID, boolean sigExpired) {
        if (loginUser == null || !loginUser.equals(userID)) return;
        loginUser = null;
        if (sdkListener == null) return;
        if (sigExpired) {
            sdkListener.onUserSigExpired();
        } else {
            sdkListener.onKickedOffline();
        }
    }

    /** A message reached userID's store: if that is the user logged in here, tell the listeners. */
    void stored(String userID, String conversationID, boolean isNew, TIMMessage message) {
        if (!userID.equals(loginUser)) return;
        if (!message.isSelf()) messageManager.received(new V2TIMMessage(message));
        conversationManager.changed(Collections.singletonList(IMCloud.getInstance().getConversation(userID, conversationID)), isNew);
    }
}
