package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): a message as one user's
 * store holds it. The sender and every receiver hold copies with the same msgId; "peer" is the other
 * side of the copy's conversation (the other user for C2C, the group for Group). */
public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private final String msgId;
    private final long uniqueId;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private boolean self = true;
    private boolean read = true;
    private String sender = "";
    private String senderNickname = "";
    private String senderFaceUrl = "";
    private long timestamp;
    private TIMConversationType conversationType;
    private String peer;

    public TIMMessage(TIMElem elem, String msgId, long uniqueId) {
        elems.add(elem);
        this.msgId = msgId;
        this.uniqueId = uniqueId;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    /** The copy that reaches a receiver: unread, not self, empty local paths (stand-in helper). */
    public TIMMessage copyForReceiver(String peer) {
        TIMMessage copy = new TIMMessage(elems.get(0).copyForReceiver(), msgId, uniqueId);
        copy.status = status;
        copy.self = false;
        copy.read = false;
        copy.setSender(sender, senderNickname, senderFaceUrl, timestamp);
        copy.setConversation(conversationType, peer);
        return copy;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public String getSender() {
        return sender;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public String getSenderFaceUrl() {
        return senderFaceUrl;
    }

    public long timestamp() {
        return timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    // stand-in helpers used by the in-memory cloud

    public void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSender(String sender, String nickname, String faceUrl, long timestamp) {
        this.sender = sender;
        this.senderNickname = nickname;
        this.senderFaceUrl = faceUrl;
        this.timestamp = timestamp;
    }

    public void setConversation(TIMConversationType type, String peer) {
        this.conversationType = type;
        this.peer = peer;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public String getPeer() {
        return peer;
    }
}
