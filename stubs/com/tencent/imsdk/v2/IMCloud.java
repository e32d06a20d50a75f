package com.tencent.imsdk.v2;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Tencent IM cloud (not reachable here), kept in memory for the process: accounts
 * and profiles, groups and their members, and each user's conversations with that user's copies of
 * the messages. The SDK stand-in (V2TIMManager) is the one client device in this process; the
 * public methods below under "other devices and the app server" act for everyone else.
 */
public class IMCloud {
    public static final int ERR_FILE_NOT_FOUND = 6004;
    public static final int ERR_IO = 6005;
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_USER_SIG_EXPIRED = 6206;
    public static final int ERR_NOT_GROUP_MEMBER = 10007;
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    public static final int ERR_USER_NOT_FOUND = 20003;

    private static final String C2C = "c2c_";
    private static final String GROUP = "group_";
    private static final IMCloud instance = new IMCloud();

    private final Map<String, TIMUserProfile> users = new HashMap<>();
    private final Map<String, TIMGroupDetailInfoResult> groups = new HashMap<>();
    private final Map<String, List<String>> groupMembers = new HashMap<>();
    /** user -> conversationID -> that user's copies of the messages, oldest first */
    private final Map<String, Map<String, List<TIMMessage>>> stores = new HashMap<>();
    private final Map<String, String> userSigs = new HashMap<>();
    private final Set<String> expiredSigs = new HashSet<>();
    private long seq;

    public static IMCloud getInstance() {
        return instance;
    }

    // ---- other devices and the app server

    /** The account, made on first use (login, addUser). */
    public synchronized TIMUserProfile addUser(String userID) {
        TIMUserProfile profile = users.get(userID);
        if (profile == null) {
            profile = new TIMUserProfile();
            users.put(userID, profile);
        }
        return profile;
    }

    public synchronized void createGroup(String groupID, String name, String faceUrl, String... members) {
        groups.put(groupID, new TIMGroupDetailInfoResult(name, faceUrl));
        groupMembers.put(groupID, new ArrayList<>(Arrays.asList(members)));
    }

    /** A message sent by userID from another device. */
    public void sendMessage(String from, V2TIMMessage message, String receiver, String groupID) {
        send(from, message, receiver, groupID, null);
    }

    /** userID signs in on another device: this device, if signed in as userID, is kicked out. */
    public void kickOffline(String userID) {
        V2TIMManager.getInstance().signedOut(userID, false);
    }

    /** The user's current UserSig expires: it no longer logs in, and this device is signed out. */
    public void expireUserSig(String userID) {
        synchronized (this) {
            expiredSigs.add(userID + "\n" + userSigs.get(userID));
        }
        V2TIMManager.getInstance().signedOut(userID, true);
    }

    // ---- used by the SDK stand-in

    public synchronized TIMUserProfile getProfile(String userID) {
        return users.get(userID);
    }

    public synchronized TIMGroupDetailInfoResult getGroupInfo(String groupID) {
        return groups.get(groupID);
    }

    synchronized boolean signIn(String userID, String userSig) {
        // Only a signature that expireUserSig has marked for this user is refused, so any other
        // non-empty userSig signs in, whereas the real IM cloud verifies the UserSig against the
        // app's secret key.
        if (expiredSigs.contains(userID + "\n" + userSig)) return false;
        addUser(userID);
        userSigs.put(userID, userSig);
        return true;
    }

    synchronized TIMMessage newMessage(com.tencent.imsdk.TIMElem elem) {
        long id = ++seq;
        return new TIMMessage(elem, "msg-" + System.currentTimeMillis() + "-" + id, id);
    }

    /**
     * Every copy is stored, and the callback runs, before send returns, whereas the real SDK sends
     * a message asynchronously and reports the result later.
     */
    void send(String from, V2TIMMessage message, String receiver, String groupID,
              V2TIMValueCallback<V2TIMMessage> callback) {
        TIMMessage m = message.getTIMMessage();
        boolean group = !TextUtils.isEmpty(groupID);
        int code = 0;
        String desc = null;
        m.setConversation(group ? TIMConversationType.Group : TIMConversationType.C2C, group ? groupID : receiver);
        synchronized (this) {
            if (group == !TextUtils.isEmpty(receiver)) {
                code = ERR_INVALID_PARAMETERS;
                desc = "exactly one of receiver and groupID is needed";
            } else if (!group && !users.containsKey(receiver)) {
                code = ERR_USER_NOT_FOUND;
                desc = "receiver " + receiver + " not found";
            } else if (group && !groups.containsKey(groupID)) {
                code = ERR_GROUP_NOT_FOUND;
                desc = "group " + groupID + " not found";
            } else if (group && !groupMembers.get(groupID).contains(from)) {
                code = ERR_NOT_GROUP_MEMBER;
                desc = from + " is not a member of group " + groupID;
            }
        }
        if (code != 0) {
            m.setStatus(TIMMessageStatus.SendFail);
            if (callback != null) callback.onError(code, desc);
            return;
        }
        TIMUserProfile profile = addUser(from);
        m.setSender(from, profile.getNickName(), profile.getFaceUrl(), System.currentTimeMillis() / 1000);
        m.setStatus(TIMMessageStatus.SendSucc);
        if (group) {
            List<String> members;
            synchronized (this) {
                members = new ArrayList<>(groupMembers.get(groupID));
            }
            for (String member : members) {
                store(member, GROUP + groupID, member.equals(from) ? m : m.copyForReceiver(groupID));
            }
        } else {
            store(from, C2C + receiver, m);
            if (!receiver.equals(from)) store(receiver, C2C + from, m.copyForReceiver(from));
        }
        if (callback != null) callback.onSuccess(message);
    }

    private void store(String owner, String conversationID, TIMMessage m) {
        boolean isNew;
        synchronized (this) {
            Map<String, List<TIMMessage>> store = stores.get(owner);
            if (store == null) {
                store = new LinkedHashMap<>();
                stores.put(owner, store);
            }
            List<TIMMessage> list = store.get(conversationID);
            isNew = list == null;
            if (isNew) {
                list = new ArrayList<>();
                store.put(conversationID, list);
            }
            list.add(m);
        }
        V2TIMManager.getInstance().stored(owner, conversationID, isNew, m);
    }

    /** The user's messages of one conversation, oldest first, or null. */
    synchronized List<TIMMessage> getMessages(String userID, String conversationID) {
        Map<String, List<TIMMessage>> store = stores.get(userID);
        List<TIMMessage> list = store == null ? null : store.get(conversationID);
        return list == null ? null : new ArrayList<>(list);
    }

    /** The user's conversations, latest message first. */
    synchronized List<V2TIMConversation> getConversations(String userID) {
        List<V2TIMConversation> result = new ArrayList<>();
        Map<String, List<TIMMessage>> store = stores.get(userID);
        if (store == null) return result;
        for (String id : store.keySet()) {
            result.add(getConversation(userID, id));
        }
        Collections.sort(result, (a, b) -> Long.compare(seqOf(b), seqOf(a)));
        return result;
    }

    private static long seqOf(V2TIMConversation c) {
        return c.getLastMessage() == null ? 0 : c.getLastMessage().getTIMMessage().getMsgUniqueId();
    }

    synchronized V2TIMConversation getConversation(String userID, String conversationID) {
        Map<String, List<TIMMessage>> store = stores.get(userID);
        List<TIMMessage> list = store == null ? null : store.get(conversationID);
        if (list == null) return null;
        int unread = 0;
        for (TIMMessage m : list) {
            if (!m.isSelf() && !m.isRead() && m.status() != TIMMessageStatus.HasDeleted) unread++;
        }
        V2TIMMessage last = list.isEmpty() ? null : new V2TIMMessage(list.get(list.size() - 1));
        if (conversationID.startsWith(GROUP)) {
            String groupID = conversationID.substring(GROUP.length());
            TIMGroupDetailInfoResult info = groups.get(groupID);
            return new V2TIMConversation(conversationID, TIMConversationType.Group.value(), null, groupID,
                    info.getGroupName(), info.getFaceUrl(), unread, last);
        }
        String peer = conversationID.substring(C2C.length());
        TIMUserProfile profile = users.get(peer);
        return new V2TIMConversation(conversationID, TIMConversationType.C2C.value(), peer, null,
                TextUtils.isEmpty(profile.getNickName()) ? peer : profile.getNickName(), profile.getFaceUrl(),
                unread, last);
    }

    synchronized boolean deleteConversation(String userID, String conversationID) {
        Map<String, List<TIMMessage>> store = stores.get(userID);
        return store != null && store.remove(conversationID) != null;
    }

    static String c2cConversationID(String userID) {
        return C2C + userID;
    }

    static String groupConversationID(String groupID) {
        return GROUP + groupID;
    }
}
