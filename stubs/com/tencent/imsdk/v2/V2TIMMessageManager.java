/*
 * Login failures, history loading, read marks and deletions call back on the calling thread before
 * the method returns, working on messages kept in the in-memory IM cloud, whereas the Tencent SDK
 * answers these calls asynchronously.
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): messages of the logged-in user in
 * the in-memory IM cloud. */
public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return create(new TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return create(new TIMCustomElem(data, description, extension));
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        return create(new TIMFaceElem(index, data));
    }

    /** null when the file does not exist. */
    public V2TIMMessage createImageMessage(String imagePath) {
        return imagePath == null || !new File(imagePath).isFile() ? null : create(new TIMImageElem(imagePath));
    }

    /** null when the file does not exist; duration in seconds. */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return soundPath == null || !new File(soundPath).isFile() ? null : create(new TIMSoundElem(soundPath, duration));
    }

    private V2TIMMessage create(TIMElem elem) {
        return new V2TIMMessage(IMCloud.getInstance().newMessage(elem));
    }

    /** Returns the message ID; the priority, onlineUserOnly and push info do not matter here. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            message.getTIMMessage().setStatus(TIMMessageStatus.SendFail);
            callback.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            IMCloud.getInstance().send(me, message, receiver, groupID, callback);
        }
        return message.getMsgID();
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(IMCloud.c2cConversationID(userID), count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(IMCloud.groupConversationID(groupID), count, lastMsg, callback);
    }

    /** Newest first, starting after lastMsg (or at the newest when lastMsg is null). */
    private void history(String conversationID, int count, V2TIMMessage lastMsg,
                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callback.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMMessage> stored = IMCloud.getInstance().getMessages(me, conversationID);
        List<V2TIMMessage> result = new ArrayList<>();
        if (stored != null) {
            int end = stored.size();
            if (lastMsg != null) {
                while (end > 0 && !stored.get(end - 1).getMsgId().equals(lastMsg.getMsgID())) end--;
                end--;
            }
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(new V2TIMMessage(stored.get(i)));
            }
        }
        callback.onSuccess(result);
    }

    /** Marks every received message of the C2C conversation read. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callback.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String conversationID = IMCloud.c2cConversationID(userID);
        List<TIMMessage> stored = IMCloud.getInstance().getMessages(me, conversationID);
        if (stored == null) {
            callback.onError(IMCloud.ERR_INVALID_PARAMETERS, "conversation " + conversationID + " not found");
            return;
        }
        for (TIMMessage m : stored) {
            m.setRead(true);
        }
        callback.onSuccess();
        V2TIMManager.getConversationManager().changed(java.util.Collections.singletonList(
                IMCloud.getInstance().getConversation(me, conversationID)), false);
    }

    /** The message stays in the cloud's history with the status HasDeleted. */
    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            callback.onError(IMCloud.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        message.getTIMMessage().setStatus(TIMMessageStatus.HasDeleted);
        callback.onSuccess();
    }

    void received(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener listener : listeners) {
            listener.onRecvNewMessage(message);
        }
    }
}
