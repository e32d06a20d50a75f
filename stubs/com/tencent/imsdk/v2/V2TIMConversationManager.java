package com.tencent.imsdk.v2;

import java.util.List;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): the logged-in user's conversations
 * in the in-memory IM cloud. */
public class V2TIMConversationManager {
    private V2TIMConversationListener listener;

    public void setConversationListener(V2TIMConversationListener listener) {
        this.listener = listener;
    }

    /** Latest first; nextSeq is the position to start from. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callback.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMConversation> all = IMCloud.getInstance().getConversations(me);
        // nextSeq is used as an index into the full sorted list, whereas in the real SDK it is an
        // opaque cursor: 0 for the first page, then the previous result's getNextSeq().
        int from = (int) Math.min(nextSeq, all.size());
        callback.onSuccess(new V2TIMConversationResult(all.subList(from, Math.min(all.size(), from + count))));
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callback.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!IMCloud.getInstance().deleteConversation(me, conversationID)) {
            callback.onError(IMCloud.ERR_INVALID_PARAMETERS, "conversation " + conversationID + " not found");
        } else {
            callback.onSuccess();
        }
    }

    void changed(List<V2TIMConversation> conversations, boolean isNew) {
        if (listener == null) return;
        if (isNew) {
            listener.onNewConversation(conversations);
        } else {
            listener.onConversationChanged(conversations);
        }
    }
}
