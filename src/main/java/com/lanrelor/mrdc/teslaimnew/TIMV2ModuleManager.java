/*
 * Holds a single shared wrapper around the Tencent IM SDK that starts the SDK, logs in and out,
 * and turns SDK conversations into TeslaImConveration records passed to a GetCoversationCallBack.
 * getAllConversitions reads one page of conversations, rebuilds two caches keyed by conversation
 * id (the peer user id or the group id), and fills each record's last-message time, status and
 * summary through getLastMessage and getSummary. getSummary converts the V2 message to a V1
 * TIMMessage and describes it by the type of its first element. Both getTeslaImConveration
 * overloads build a single record and then use lookUpNameAndAvatar to fetch its name and avatar
 * before answering the callback.
 */
package com.lanrelor.mrdc.teslaimnew;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.lanrelor.mrdc.teslaimnew.bean.TeslaImConveration;
import com.lanrelor.mrdc.teslaimnew.utils.V2V1Utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMV2ModuleManager {

    /**
     * Static and null until initContext is called; getContext returns whatever was last set.
     */
    private static Context mContext;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TIMV2ModuleManager ourInstance = new TIMV2ModuleManager();
    /**
     * Declared as HashMap but built as a LinkedHashMap, so the map passed to callbacks lists
     * conversations in the order the SDK returned them; getAllConversitions clears and refills it.
     */
    private HashMap<String, TeslaImConveration> conDataList = new LinkedHashMap<>();
    /**
     * Cache from conversation id to SDK conversation, read by getConversitionByIdentify;
     * getAllConversitions rebuilds it, while createTIMConversitionList and
     * getTeslaImConveration(V2TIMConversation) only add or replace entries.
     */
    private HashMap<String, V2TIMConversation> conversationHashMap = new HashMap<>();


    public static TIMV2ModuleManager getInstance() {
        return ourInstance;
    }

    public static void initContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * The user id wins when present, so a C2C conversation is keyed by its peer; with a null or
     * empty user id and group id "g1", the key is "g1".
     */
    public static String getConversationId(V2TIMConversation data) {
        return TextUtils.isEmpty(data.getUserID()) ? data.getGroupID() : data.getUserID();
    }

    /**
     * Same rule as getConversationId, so a message and its conversation resolve to the same key.
     */
    public static String getMessageId(V2TIMMessage msg) {
        return TextUtils.isEmpty(msg.getUserID()) ? msg.getGroupID() : msg.getUserID();
    }

    //TIMManager初始化并开启日志
    public void init(Context context, int sdkid, V2TIMSDKListener v2TIMSDKListener) {
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(3);
        // The listener passed here receives the SDK's global events; init is expected to run
        // before login.
        V2TIMManager.getInstance().initSDK(context, sdkid, config, v2TIMSDKListener);
    }

    public void login(String identify, String userSig, V2TIMCallback callBack) {
        // Forwards directly to the SDK; the result reaches only the caller's callBack.
        V2TIMManager.getInstance().login(identify, userSig, callBack);
    }

    public void logout() {
        // Both callbacks are empty, so the caller learns nothing about the logout's success or
        // failure.
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    //获取所有会话
    public void getAllConversitions(GetCoversationCallBack callBack) {
        // Reads from sequence 0 with a count of 100 and never asks for a next page, so at most the
        // first 100 conversations are included.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onError(int code, String desc) {
                // The error text joins the code and the description with a space, e.g. code 1 with
                // desc "x" gives "1 x".
                if (callBack != null) callBack.onError(code + " " + desc);
            }

            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                // With no callback it returns before clearing, so both caches keep their old
                // contents.
                if (callBack == null) {
                    return;
                }
                List<V2TIMConversation> timConversationList = v2TIMConversationResult.getConversationList();
                // Both caches are cleared before the rebuild, so conversations missing from this
                // result drop out of them.
                conDataList.clear();
                conversationHashMap.clear();
                // On an empty list a fresh empty map is passed instead of conDataList, which is
                // also empty at this point.
                if (timConversationList.size() == 0) {
                    callBack.onSuccess(new HashMap<String, TeslaImConveration>());
                } else {
                    for (V2TIMConversation data : timConversationList) {
                        String conversationId = getConversationId(data);
                        // System conversations and those without any id are skipped and appear in
                        // neither cache.
                        if (data.getType() != TIMConversationType.System.value() && !TextUtils.isEmpty(conversationId)) {
                            conversationHashMap.put(conversationId, data);
                            TeslaImConveration con = new TeslaImConveration();
                            con.selfIdentify = V2TIMManager.getInstance().getLoginUser();
                            con.otherSideIdentify = conversationId;
                            // Any type other than Group is labelled C2C.
                            con.type = data.getType() == TIMConversationType.Group.value() ? TIMConversationType.Group.name() : TIMConversationType.C2C.name();
                            con.unreadNum = data.getUnreadCount();
                            con.avatar = data.getFaceUrl();
                            con.name = data.getShowName();
                            // A repeated id overwrites the earlier record but keeps its first
                            // position in the LinkedHashMap.
                            conDataList.put(conversationId, con);
                            // Runs synchronously and reads only the conversation's cached last
                            // message, so every record is complete before the callback below.
                            getLastMessage(data, con);
                        }

                    }
                    // The callback receives the live conDataList field, which the next refresh
                    // clears.
                    callBack.onSuccess(conDataList);
                }
            }
        });
    }

    public void getLastMessage(V2TIMConversation data, TeslaImConveration con) {
        // With no last message, only the timestamp fallback at the end applies.
        V2TIMMessage message = data.getLastMessage();
        if (message != null) {
            con.lastMessageTime = message.getTimestamp();
            // The status stays an empty string when it matches none of the five listed states.
            String status = "";
            if (message.getStatus() == TIMMessageStatus.Sending.getStatus()) {
                status = TIMMessageStatus.Sending.name();
            } else if (message.getStatus() == TIMMessageStatus.SendSucc.getStatus()) {
                status = TIMMessageStatus.SendSucc.name();
            } else if (message.getStatus() == TIMMessageStatus.SendFail.getStatus()) {
                status = TIMMessageStatus.SendFail.name();
            } else if (message.getStatus() == TIMMessageStatus.HasDeleted.getStatus()) {
                status = TIMMessageStatus.HasDeleted.name();
            } else if (message.getStatus() == TIMMessageStatus.HasRevoked.getStatus()) {
                status = TIMMessageStatus.HasRevoked.name();
            }
            con.lastMessageStatus = status;
            con.lastMessageSummary = getSummary(message);
        }
        // A still-zero time is replaced with the current time in seconds, e.g. 123456789 ms
        // becomes 123456.
        if (con.lastMessageTime == 0) {
            con.lastMessageTime = System.currentTimeMillis() / 1000;
        }
    }

    //消息摘要展示
    public String getSummary(V2TIMMessage message) {

        TIMMessage v1Message = null;
        // The conversion uses reflection; if it fails, the trace is printed, v1Message stays null
        // and the summary is empty.
        try {
            v1Message = V2V1Utils.MessageV2ToV1(message);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        String msgType ="";
        if(v1Message == null){
           return  msgType;
        }
        // Only the first element's type picks the summary; a message with no elements or a null
        // type gives "".
        if (v1Message.getElementCount() > 0 && v1Message.getElement(0).getType() != null){
            switch (v1Message.getElement(0).getType()) {
                case Text:
                // Text and Face both go to getTextSummary, which joins every text and face element
                // rather than only the first.
                case Face:
                    msgType = getTextSummary(v1Message);
                    break;
                case Image:
                    msgType = "[图片]";
                    break;
                case Sound:
                    msgType = "[语音]";
                    break;
                case Video:
                    msgType = "[视频]";
                    break;
                case GroupTips:
                    msgType = getGroupSummary(v1Message);
                    break;
                case File:
                    msgType = "[文件]";
                    break;
                case Custom:
                    // A non-empty description takes priority over any call-notification data.
                    TIMCustomElem element = (TIMCustomElem) v1Message.getElement(0);
                    if (!TextUtils.isEmpty(element.getDesc())) {
                        msgType = element.getDesc();
                    } else {
                        // Only when the ext bytes decode to "CallNotification" is the data parsed
                        // as JSON; UserAction selects the call event, and CallType 1 means voice
                        // while any other value means video. For example, UserAction 130 with
                        // CallType 1 from the peer gives "对方接受了语音聊天请求".
                        if (element.getExt() != null && (new String(element.getExt()).equals("CallNotification"))) {
                            JSONObject jsonObject = JSON.parseObject(new String(element.getData()));
                            switch (jsonObject.getIntValue("UserAction")) {
                                case 129:
                                    msgType = v1Message.isSelf() ? "您发起了一个" + (jsonObject.getIntValue("CallType") == 1 ? "语音聊天" : "视频聊天") + "请求" : "对方发起了一个" + (jsonObject.getIntValue("CallType") == 1 ? "语音聊天" : "视频聊天") + "请求";
                                    break;
                                case 130:
                                    msgType = v1Message.isSelf() ? "您接受了" + (jsonObject.getIntValue("CallType") == 1 ? "语音聊天" : "视频聊天") + "请求" : "对方接受了" + (jsonObject.getIntValue("CallType") == 1 ? "语音聊天" : "视频聊天") + "请求";
                                    break;
                                case 133:
                                    msgType = v1Message.isSelf() ? "已拒接" : "对方拒接";
                                    break;
                                case 131:
                                    msgType = v1Message.isSelf() ? "已取消" : "对方取消了" + (jsonObject.getIntValue("CallType") == 1 ? "语音聊天" : "视频聊天") + "请求";
                                    break;
                                case 132:
                                    msgType = v1Message.isSelf() ? "未接听" : "对方无人接听";
                                    break;
                                case 134:
                                    msgType = v1Message.isSelf() ? "您挂断了" + (jsonObject.getIntValue("CallType") == 1 ? "语音聊天" : "视频聊天") : "对方挂断了" + (jsonObject.getIntValue("CallType") == 1 ? "语音聊天" : "视频聊天");
                                    break;
                                case 135:
                                    // This case has no break and falls into default, which only
                                    // breaks, so the value set here is kept.
                                    msgType=v1Message.isSelf()?"占线":"对方占线";
                                // A UserAction not listed above leaves the summary as "".
                                default:
                                    break;
                            }
                        } else {
                            // Custom messages with no description and no call-notification ext get
                            // this fixed label.
                            msgType = "[自定义消息]";
                        }
                    }
                    break;
                default:
                    // Element types not handled above get a generic label.
                    msgType = "[未知消息类型]";
                    break;
            }
        }

        return msgType;
    }

    /**
     * Appends every text element and every face element's data decoded as UTF-8, in order, and
     * skips other element types; elements Text "a", Image, Text "b" give "ab".
     */
    private String getTextSummary(TIMMessage message){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < message.getElementCount(); ++i) {
            switch (message.getElement(i).getType()) {
                case Text:
                    TIMTextElem textElem = (TIMTextElem) message.getElement(i);
                    builder.append(textElem.getText());
                    break;
                case Face:
                    TIMFaceElem e = (TIMFaceElem) message.getElement(i);
                    byte[] data = e.getData();
                    if (data != null) {
                        builder.append(new String(data, Charset.forName("UTF-8")));
                    }
                    break;
                default:
                    break;
            }
        }
        return builder.toString();

    }

    private String getGroupSummary(TIMMessage message){
        // The cast relies on getSummary sending only messages whose first element is a group tip.
        TIMGroupTipsElem e = (TIMGroupTipsElem) message.getElement(0);
        StringBuilder builder = new StringBuilder();
        // The iterator is built before the switch but read only by the Join and ModifyMemberInfo
        // branches.
        Iterator<Map.Entry<String, TIMGroupMemberInfo>> iterator = e.getChangedGroupMemberInfo().entrySet().iterator();
        switch (e.getTipsType()) {
            case CancelAdmin:
            case SetAdmin:
                return "管理员变更";
            case Join:
                // Each changed member's name is followed by a space, so members A and B give "A B
                // 加入群".
                while (iterator.hasNext()) {
                    builder.append(getName(iterator.next().getValue()));
                    builder.append(" ");
                }
                return builder + "加入群";
            case Kick:
                // Only the first entry in the user list is named.
                return e.getUserList().get(0) + "被踢出群";
            case ModifyMemberInfo:
                while (iterator.hasNext()) {
                    builder.append(getName(iterator.next().getValue()));
                    builder.append(" ");
                }
                return builder + "资料变更";
            case Quit:
                // Quit names the operating user rather than the changed members.
                return e.getOpUser() + "退出群";
            case ModifyGroupInfo:
                return "群资料变更";
            default:
                break;
        }
        // Tip types not listed above give an empty summary.
        return "";
    }

    /**
     * The name card is used when it is non-empty, otherwise the user id.
     */
    private String getName(TIMGroupMemberInfo info) {
        if (info.getNameCard().equals("")) {
            return info.getUser();
        } else {
            return info.getNameCard();
        }
    }

    public V2TIMConversation getConversitionByIdentify(String identify) {
        // A null or empty id returns null without a lookup; an id that is not cached yet also
        // gives null.
        if (TextUtils.isEmpty(identify)) {
            return null;
        }
        return conversationHashMap.get(identify);
    }

    /**
     * Adds or replaces entries without clearing the cache and, unlike getAllConversitions, skips
     * neither system conversations nor empty ids.
     */
    public void createTIMConversitionList(List<V2TIMConversation> conversations) {
        for (V2TIMConversation conversation : conversations) {
            conversationHashMap.put(getConversationId(conversation), conversation);
        }
    }

    /**
     * Builds a record from the given type and id alone, with unread count 0 and no last-message
     * fields; a null or empty type defaults to C2C.
     */
    public void getTeslaImConveration(String type, String otherSideIdentify, final GetCoversationCallBack callBack) {
        final TeslaImConveration teslaImConveration = new TeslaImConveration();
        teslaImConveration.selfIdentify = V2TIMManager.getInstance().getLoginUser();
        teslaImConveration.otherSideIdentify = otherSideIdentify;
        teslaImConveration.type = TextUtils.isEmpty(type) ? TIMConversationType.C2C.name() : type;
        teslaImConveration.unreadNum = 0;
        final List<String> ids = new ArrayList<>();
        ids.add(teslaImConveration.otherSideIdentify);
        // The map holds only this record, keyed by the id, and is what the callback receives.
        final HashMap<String, TeslaImConveration> map = new HashMap<>();
        map.put(teslaImConveration.otherSideIdentify, teslaImConveration);
        // A group's name and avatar come from its group info, as for a cached group conversation.
        lookUpNameAndAvatar(teslaImConveration, ids, map, callBack);
    }

    public void getTeslaImConveration(V2TIMConversation timConversationV2, final GetCoversationCallBack callBack) {
        // A null conversation is logged and the method returns without calling the callback.
        if (timConversationV2 == null) {
            WXLogUtils.e("TSLIMV2Module", "====getTeslaImConveration===timConversationV2为null");
            return;
        }
        String id = getConversationId(timConversationV2);
        // Either branch leaves the given conversation object cached under its id, replacing any
        // earlier one.
        if (conversationHashMap.get(id) == null) {
            conversationHashMap.put(id, timConversationV2);
        } else {
            conversationHashMap.remove(id);
            conversationHashMap.put(id, timConversationV2);
        }
        final TeslaImConveration teslaImConveration = new TeslaImConveration();
        teslaImConveration.selfIdentify = V2TIMManager.getInstance().getLoginUser();
        teslaImConveration.otherSideIdentify = id;
        // The type follows the conversation: the user profile lookup below runs for C2C, the group
        // info lookup for Group.
        teslaImConveration.type = timConversationV2.getType() == TIMConversationType.Group.value() ? TIMConversationType.Group.name() : TIMConversationType.C2C.name();
        // The unread count and last-message fields are taken from the conversation as passed in,
        // not from a fresh query.
        teslaImConveration.unreadNum = timConversationV2.getUnreadCount();
        getLastMessage(timConversationV2, teslaImConveration);
        final HashMap<String, TeslaImConveration> map = new HashMap<>();
        map.put(teslaImConveration.otherSideIdentify, teslaImConveration);
        final List<String> ids = new ArrayList<>();
        ids.add(teslaImConveration.otherSideIdentify);
        lookUpNameAndAvatar(teslaImConveration, ids, map, callBack);
    }

    /**
     * Fills name and avatar from the group info for a Group conversation, else from the user
     * profile; either lookup answers callBack with map, also when it fails.
     */
    private void lookUpNameAndAvatar(final TeslaImConveration teslaImConveration, List<String> ids, final HashMap<String, TeslaImConveration> map, final GetCoversationCallBack callBack) {
        // The type is compared as a string, so only exactly "Group" takes the group-info path;
        // "C2C" or any other value such as "group" takes the user-profile path.
        if (!TIMConversationType.Group.name().equals(teslaImConveration.type)) {
            // The failure branch below also reports through onSuccess, so callers get the record
            // with only its default name and avatar and never receive onError from here.
            TIMFriendshipManager.getInstance().getUsersProfile(ids, false, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    //获取用户详细信息失败，也要回调callback
                    callBack.onSuccess(map);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    // ids holds a single id; if several profiles came back, the last one's values
                    // would remain.
                    for (TIMUserProfile item : timUserProfiles) {
                        teslaImConveration.name = item.getNickName();
                        teslaImConveration.avatar = item.getFaceUrl();
                    }
                    callBack.onSuccess(map);
                }
            });
        } else {
            TIMGroupManager.getInstance().getGroupInfo(ids, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onError(int i, String s) {
                    //获取群详细信息失败，也要回调callback
                    callBack.onSuccess(map);
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                    // Each result is read through TIMGroupDetailInfo for its name and avatar; as
                    // with profiles, the last item wins.
                    for (TIMGroupDetailInfo item : timGroupDetailInfoResults) {
                        teslaImConveration.name = item.getGroupName();
                        teslaImConveration.avatar = item.getFaceUrl();
                    }
                    callBack.onSuccess(map);
                }
            });
        }
    }

    /**
     * onError is called only by getAllConversitions; the single-conversation paths always answer
     * through onSuccess.
     */
    public interface GetCoversationCallBack {
        void onSuccess(HashMap<String, TeslaImConveration> map);

        void onError(String errorMsg);
    }

}
