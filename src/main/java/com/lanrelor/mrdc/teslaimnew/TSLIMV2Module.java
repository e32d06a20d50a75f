/*
 * Bridges a Weex JavaScript page to the Tencent IM SDK. Each JSMethod reads its arguments from a
 * JSON object, calls the SDK, and answers through a TSLModuleAdapterCallBack built from the
 * success, error and complete callbacks. Static fields are shared by every module instance: the
 * message cache and the refresh callbacks keyed by Weex instance id. getMessageList fills the
 * cache, and sendMessage, deleteMessage, the incoming-message observer and the media download
 * methods read or change it. Incoming messages reach the observer that initIM adds to
 * MessageEvent, are paired with conversation data when needed, and are pushed to every refresh
 * callback with isSend false; send results and new conversations go the same way with isSend true.
 * Media downloads and deletion only find messages that a history page, a send or a received
 * message has already put in the cache.
 */
package com.lanrelor.mrdc.teslaimnew;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.ILVBLog;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslaimnew.bean.TeslaIMMessage;
import com.lanrelor.mrdc.teslaimnew.bean.TeslaImConveration;
import com.lanrelor.mrdc.teslaimnew.event.MessageEvent;
import com.lanrelor.mrdc.teslaimnew.utils.MessageInfoUtil;
import com.lanrelor.mrdc.teslaimnew.utils.TSLIMCacheUtil;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 目前IM模块使用的是腾讯IM，并此基础内封装了统一的module。
 */
public class TSLIMV2Module extends WXModule {

    /**
     * Log tag used by every WXLogUtils call in this module.
     */
    public static final String TAG = "TSLIMV2Module";
    /**
     * A single slot shared by all instances. onUserOffLine overwrites it, so only the page that
     * registered most recently hears kick-offline and signature-expiry events. While it is null,
     * those events are only logged.
     */
    private static JSCallback onUserOffline;
    /**
     * Refresh callbacks keyed by Weex instance id, so each page holds at most one.
     * onMessageRefresh fills it and onActivityDestroy empties it per page. Every incoming message,
     * send result and new conversation is pushed to all values with invokeAndKeepAlive, so the
     * callbacks stay usable for repeated calls.
     */
    private static HashMap<String,JSCallback> onMessageRefreshs = new HashMap<>();
    /**
     * Message cache shared across all pages and conversations. getMessageList clears it on index 0
     * and appends each non-deleted history message; later pages use its positions as anchors. The
     * observer appends incoming messages, send results are inserted or replaced, and deleteMessage
     * removes entries. Media downloads and deletion look messages up here by message id, so a
     * message that is not cached cannot be downloaded or deleted.
     */
    private static ArrayList<V2TIMMessage> messages = new ArrayList<>();

    /**
     * loginIM sets this from the identifier argument before the login result is known, so it holds
     * the requested user even when the login fails. It stays empty until the first loginIM call.
     */
    public static String myLoginUserid = "";

    /**
     * 收到的新消息在这里集中监听并分发到js层
     */
    public static Observer observer = new Observer() {
        // Runs for each notification from MessageEvent once initIM has added this observer;
        // arguments that are not a V2TIMMessage are ignored.
        @Override
        public void update(Observable o, Object arg) {
            if(arg instanceof V2TIMMessage) {
                V2TIMMessage msg = (V2TIMMessage) arg;//收到新的消息
                WXLogUtils.e(TAG, "====onRecvNewMessage===" + JSON.toJSONString(msg));
                // A message without a user id is treated as a group message, so the group id is
                // used both for the cache check and for the conversation lookup.
                boolean isGroup = msg.getUserID()==null;
                //把最新收到的消息添加到历史数据中去
                if(messages.size()>0 && (isGroup ? TextUtils.equals(messages.get(0).getGroupID(), msg.getGroupID()) : TextUtils.equals(messages.get(0).getUserID(), msg.getUserID()))) {
                    messages.add(msg);
                }
                // Looked up before the stream starts. A null result means TIMV2ModuleManager does
                // not know the conversation yet, so it is fetched and the page receives it along
                // with the message.
                V2TIMConversation conversation = TIMV2ModuleManager.getInstance().getConversitionByIdentify(isGroup?msg.getGroupID():msg.getUserID());
                // The stream starts from an empty map. It first gathers the optional conversation
                // entry and then the message entry, and is then dispatched.
                io.reactivex.Observable.just(new HashMap())
                        .flatMap(new Function<HashMap,ObservableSource<HashMap>>() {
                            @Override
                            public ObservableSource<HashMap> apply(HashMap result) throws Exception {
                                //如果这时候为null，那么就依靠消息来创建，并转到js层
                                if(conversation==null){
                                    // The fetched conversation is stored under conversation. On
                                    // failure the map passes on without it, so the message is
                                    // still dispatched.
                                    return getTeslaImConverationFromMsg(result,msg);
                                }
                                return io.reactivex.Observable.just(result);
                            }
                        }).flatMap(new Function<HashMap, ObservableSource<HashMap>>() {
                    @Override
                    public ObservableSource<HashMap> apply(HashMap result) throws Exception {
                        // Wraps the SDK message in the JS-facing bean. This step runs after the
                        // conversation step, so both entries travel in the same map.
                        result.put("message",new TeslaIMMessage(msg));
                        return io.reactivex.Observable.just(result);
                    }
                }).subscribe(new TSLObserver<HashMap>() {
                    @Override
                    public void onNext(HashMap result) {
                        WXLogUtils.e(TAG,"dispatch im message "+result.toString());
                        // isSend false marks a received message. Send results and conversation
                        // updates carry true, which lets pages tell them apart.
                        result.put("isSend",false);
                        for (JSCallback js : onMessageRefreshs.values()) {
                            js.invokeAndKeepAlive(result);
                        }
                    }
                });

            }

        }
    };

    /**
     * Wraps the asynchronous conversation fetch as an ObservableSource that emits the given map
     * once, whether the fetch succeeds or fails, so the outer stream always reaches dispatch. The
     * conversation type is Group when the message has no user id and C2C otherwise. The request
     * uses the key that TIMV2ModuleManager.getMessageId derives from the message. Only onNext is
     * signalled.
     */
    private static ObservableSource<HashMap> getTeslaImConverationFromMsg(HashMap result, V2TIMMessage msg) {
        return new ObservableSource() {
            @Override
            public void subscribe(final io.reactivex.Observer observer) {
                TIMV2ModuleManager.getInstance().getTeslaImConveration(msg.getUserID()==null? TIMConversationType.Group.name(): TIMConversationType.C2C.name(), TIMV2ModuleManager.getMessageId(msg), new TIMV2ModuleManager.GetCoversationCallBack() {
                    @Override
                    public void onSuccess(HashMap<String,TeslaImConveration> data) {
                        // The conversation is read back under the same message-derived key used
                        // for the request; if that key is absent, conversation is stored as null.
                        result.put("conversation",data.get(TIMV2ModuleManager.getMessageId(msg)));
                        observer.onNext(result);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        observer.onNext(result);
                    }
                });
            }
        };
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Drops only this page's refresh callback, so dispatches stop reaching a destroyed
        // instance while other pages keep theirs.
        onMessageRefreshs.remove(mWXSDKInstance.getInstanceId());
    }


    @JSMethod
    public void initIM(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        // appid and type are both required; when TSLModuleUtil.initParam returns null for either,
        // the method stops there. Both are parsed with getIntValue, so non-numeric text becomes 0,
        // and timeOut falls back to 300 when it is absent or not a number.
        WXLogUtils.e(TAG, "====initIM===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        String str_sdkappid = TSLModuleUtil.initParam(json, "initIM", "appid", callBack);
        SharedPreferencesUtil.put("IMAppId", str_sdkappid);
        if (str_sdkappid == null) return;
        int int_sdkappid = getIntValue(str_sdkappid, 0);
        String str_accountType = TSLModuleUtil.initParam(json, "initIM", "type", callBack);
        if (str_accountType == null) return;
        int int_accountType = getIntValue(str_accountType, 0);
        String str_timeOut = json.getString("timeOut");
        int int_timeOut = getIntValue(str_timeOut, 300);//未设置时使用默认值300
        String str_autoBusy = json.getString("autoBusy");
        // Boolean.parseBoolean gives true only for the text true, in any case; a missing autoBusy
        // reads as null and gives false.
        boolean bool_autoBusy = Boolean.parseBoolean(str_autoBusy);

        //监听新的会话
        V2TIMManager.getConversationManager().setConversationListener(new V2TIMConversationListener() {
            @Override
            public void onSyncServerStart() {
                super.onSyncServerStart();
            }

            @Override
            public void onSyncServerFinish() {
                super.onSyncServerFinish();
            }

            @Override
            public void onSyncServerFailed() {
                super.onSyncServerFailed();
            }

            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                // New conversations are registered with TIMV2ModuleManager first, so that later
                // lookups by identify find them. Each one is then sent to every page's refresh
                // callback.
                WXLogUtils.e(TAG, "====onNewConversation===" + JSON.toJSONString(conversationList));
                TIMV2ModuleManager.getInstance().createTIMConversitionList(conversationList);
                for (V2TIMConversation conversation : conversationList) {
                    asyncConversationToJs(conversation);
                }
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                WXLogUtils.e(TAG, "====onConversationChanged===" + JSON.toJSONString(conversationList));
            }
        });

        //统一监听收到的新消息
        MessageEvent.getInstance();
        // java.util.Observable.addObserver skips an observer that is already registered, so
        // calling initIM again does not dispatch incoming messages twice.
        MessageEvent.getInstance().addObserver(observer);

        // The SDK listener gives the initIM result on connect, and later reports session loss
        // through the onUserOffline callback.
        TIMV2ModuleManager.getInstance().init(mWXSDKInstance.getContext(), int_sdkappid, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                WXLogUtils.e(TAG, "====initIM===onConnecting");
            }

            @Override
            public void onConnectSuccess() {
                WXLogUtils.e(TAG, "====initIM===onConnectSuccess");
                callBack.success("initIM:ok");
            }

            @Override
            public void onConnectFailed(int code, String error) {
                WXLogUtils.e(TAG, "====initIM===onConnectFailed");
                // A failed connect is also reported through success, with the text initIM:fail, so
                // the page has to read the text to tell the two outcomes apart.
                callBack.success("initIM:fail");
            }

            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                WXLogUtils.e(TAG, "====initIM===onKickedOffline");
                if(onUserOffline!=null){
                    HashMap result = new HashMap();
                    result.put("type","onForceOffline");
                    // invokeAndKeepAlive keeps the offline callback registered on the JS side, so
                    // it can also receive later events.
                    onUserOffline.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                WXLogUtils.e(TAG, "====initIM===onUserSigExpired");
                if(onUserOffline!=null){
                    HashMap result = new HashMap();
                    result.put("type","onUserSigExpired");
                    // Unlike the kick-offline path, this uses invoke rather than
                    // invokeAndKeepAlive; in Weex, invoke releases the JS callback after this
                    // call.
                    onUserOffline.invoke(result);
                }
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                super.onSelfInfoUpdated(info);
                WXLogUtils.e(TAG, "====initIM===onSelfInfoUpdated");
            }
        });
    }

    /**
     * Decides whether file resolves inside the directory that basePath names. Appending an
     * underscore and taking the canonical parent gives the right directory whether or not basePath
     * ends in a separator. For example, /c/img/ gives /c/img/_, whose parent is /c/img, and /c/img
     * gives /c/img_, whose parent is /c, which is where basePath plus a uuid then lands. A uuid
     * such as ../x that resolves outside that directory fails. Any IOException while resolving
     * gives false.
     */
    private static boolean isInCacheDir(String basePath, File file) {
        try {
            File dir = new File(basePath + "_").getCanonicalFile().getParentFile();
            if (dir == null) return false;
            // The separator is appended only when it is missing, so the root directory / is
            // compared as / rather than //.
            return file.getCanonicalPath().startsWith(dir.getPath().endsWith(File.separator)
                    ? dir.getPath() : dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parses the text as an int. Null or non-numeric text, which Integer.parseInt rejects with
     * NumberFormatException, gives defaultValue. Example: 45 gives 45, while abc or null gives the
     * default, such as 300 for timeOut.
     */
    private int getIntValue(String json, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(json);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    @JSMethod
    public void loginIM(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        String str_sign = TSLModuleUtil.initParam(json, "loginIM", "sig", callBack);
        if (str_sign == null) return;
        String str_userId = TSLModuleUtil.initParam(json, "loginIM", "identifier", callBack);
        if (str_userId == null) return;
        // The user id, the signature and myLoginUserid are stored before the SDK answers, so they
        // keep the requested values even when the login fails.
        myLoginUserid = str_userId;
        SharedPreferencesUtil.put("IMUserId", str_userId);
        SharedPreferencesUtil.put("IMUserSig", str_sign);
        // The login result goes to the JS callbacks as loginIM:ok, or as loginIM:fail followed by
        // the SDK description.
        TIMV2ModuleManager.getInstance().login(str_userId, str_sign, new V2TIMCallback() {

            @Override
            public void onError(int i, String s) {
                callBack.error("loginIM:fail " + s);
                WXLogUtils.e(TAG, "====loginIM onError===" + i + "///" + s);
            }

            @Override
            public void onSuccess() {
                callBack.success("loginIM:ok");
                WXLogUtils.e(TAG, "====loginIM onSuccess===");
            }
        });
    }

    @JSMethod
    public void onUserOffLine(JSCallback callBack) {
        // Replaces any earlier registration, whichever page made it.
        onUserOffline = callBack;
    }

    @JSMethod(uiThread = false)
    public void asyncConversationList(JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "===asyncConversationList====");
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        TIMV2ModuleManager.getInstance().getAllConversitions(new TIMV2ModuleManager.GetCoversationCallBack() {
            @Override
            public void onSuccess(HashMap<String, TeslaImConveration> data) {
                // The map from TIMV2ModuleManager is keyed by conversation id. Only its values go
                // to the page, under conversationList, in HashMap iteration order, which follows
                // no defined sort.
                WXLogUtils.e(TAG,"===getAllConversitions onSuccess===="+JSON.toJSONString(data));
                HashMap json = new HashMap();
                json.put("conversationList",data.values());
                json.put("errMsg","asyncConversationList:ok");
                callBack.success(json);
            }

            @Override
            public void onError(String errorMsg) {
                callBack.error("asyncConversationList:fail->" + errorMsg);
            }
        });

    }

    /**
     * 拉取历史记录，使用v2的接口即可
     *
     */
    @JSMethod
    public void getMessageList(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        // Pages through the history of one peer or group; identify is required. fastjson's
        // getIntValue reads a missing key as 0, so count defaults to 20, and a missing index
        // starts a fresh listing by clearing the shared cache. Example: a first call with index 0
        // and count 20 caches up to 20 messages at positions 0 to 19. A next call with index 19
        // anchors on the message at position 19, while index 20 is rejected as out of range.
        WXLogUtils.e(TAG, "===getMessageList====" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        String str_identitfy = TSLModuleUtil.initParam(json, "getMessageList", "identify", callBack);
        if (str_identitfy == null) return;
        int int_count = json.getIntValue("count");
        if (int_count == 0) int_count = 20;
        int int_index = json.getIntValue("index");
        if (int_index == 0) {
            messages.clear();
        }
        String str_type = json.getString("type");
        // A later page's anchor must be in the shared cache, which another page may have emptied.
        if (messages.size() > 0 && int_index >= messages.size()) {
            callBack.error("getMessageList:fail index " + int_index + " out of range");
            return;
        }

        // type has to be exactly Group to read group history; any other value, or none, reads C2C
        // history.
        boolean isGroup = !TextUtils.isEmpty(str_type) && str_type.equals("Group");
        if (isGroup) {
            // Later pages start from the cached message at position index, which the check above
            // keeps below messages.size(). Index 0, or an empty cache, passes null, which starts
            // from the newest message.
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(str_identitfy, int_count, messages.size()==0 ? null : messages.get(int_index), new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    WXLogUtils.e(TAG, "===getGroupHistoryMessageList onError====" + i+"///"+s);
                    callBack.error("getMessageList:fail " + i + " " + s);
                }

                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    WXLogUtils.e(TAG, "===getGroupHistoryMessageList onSuccess====" + JSON.toJSONString(v2TIMMessages));
                    ArrayList imMessages = new ArrayList();
                    for (int i = 0; i < v2TIMMessages.size(); i++) {
                        //防止把自己已删除的消息拉取下来，导致已删除的消息可以显示
                        if(v2TIMMessages.get(i).getStatus()!=TIMMessageStatus.HasDeleted.getStatus()) {
                            messages.add(v2TIMMessages.get(i));
                            // A message whose TeslaIMMessage throws is still cached but left out of
                            // the reply. Cache positions can then run ahead of the messages the
                            // caller received.
                            try {
                                imMessages.add(new TeslaIMMessage(v2TIMMessages.get(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Each kept message is also written to the ILVBLog log as JSON.
                            ILVBLog.writeLog("IM消息:" + JSON.toJSONString(v2TIMMessages.get(i))
                                    );
                        }
                    }
                    HashMap result = new HashMap();
                    result.put("errMsg", "getMessageList:ok");
                    result.put("messages", imMessages);
                    // The reply holds only the wrapped messages. The index the page passes next is
                    // a position in the shared cache, not in this reply.
                    callBack.success(result);
                }
            });
        } else {
            // Uses the same anchoring, filtering and caching as the group branch, but reads C2C
            // history for the peer user id.
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(str_identitfy, int_count, messages.size() == 0 ? null : messages.get(int_index), new V2TIMValueCallback<List<V2TIMMessage>>() {

                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    ArrayList imMessages = new ArrayList();
                    for (int i = 0; i < v2TIMMessages.size(); i++) {
                        //防止把自己已删除的消息拉取下来，导致已删除的消息可以显示
                        if(v2TIMMessages.get(i).getStatus()!=TIMMessageStatus.HasDeleted.getStatus()) {
                            messages.add(v2TIMMessages.get(i));
                            try {
                                imMessages.add(new TeslaIMMessage(v2TIMMessages.get(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ILVBLog.writeLog("IM消息:" + JSON.toJSONString(v2TIMMessages.get(i))
                                    );
                        }
                    }
                    HashMap result = new HashMap();
                    result.put("errMsg", "getMessageList:ok");
                    result.put("messages", imMessages);
                    callBack.success(result);
                }

                @Override
                public void onError(int i, String s) {
                    callBack.error("getMessageList:fail " + i + " " + s);
                }
            });
        }
    }

    /**
     * 发送消息，结果同时通过回调和onMessageRefresh返回
     */
    @JSMethod(uiThread = false)
    public void sendMessage(JSONObject json, JSCallback immediate, JSCallback success, JSCallback error, JSCallback complete) {
        // Runs off the UI thread and reports in up to three ways: immediate at once with the built
        // message, then the success or error callback, and then every page's refresh callback with
        // isSend true. identify is required and names the peer or, when type is Group, the group.
        WXLogUtils.e(TAG, "====sendMessage===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success,error,complete);
        String identify = TSLModuleUtil.initParam(json,"sendMessage","identify",callBack);
        if(identify==null) return;
        // MessageInfoUtil builds the SDK message from the JSON. A null result is handled below as
        // a send failure, after immediate has already fired.
        final V2TIMMessage finalMsg = MessageInfoUtil.buildMessage(json, mWXSDKInstance.getContext());
        final TeslaIMMessage teslaIMMessage = new TeslaIMMessage(finalMsg);
        teslaIMMessage.otherSideIdentify = identify;
        //发送结果不一定即时返回，所以先即时回调
        HashMap sending = new HashMap();
        sending.put("message",teslaIMMessage);
        // Uses invoke rather than invokeAndKeepAlive, because the immediate callback is called
        // once per send.
        immediate.invoke(sending);
        //消息构建失败
        if (finalMsg == null) {
            // The wrapper already sent through immediate is reused with status SendFail, and it
            // goes both to the error callback and to every refresh callback.
            teslaIMMessage.messageStatus = "SendFail";
            HashMap result = new HashMap();
            result.put("errMsg","sendMessage:fail");
            result.put("message",teslaIMMessage);
            callBack.error(result);
            result.put("isSend",true);
            for (JSCallback js : onMessageRefreshs.values()) {
                js.invokeAndKeepAlive(result);
            }
            return;
        }
        String str_type = json.getString("type");
        boolean isGroup = !TextUtils.isEmpty(str_type) && str_type.equals("Group");
        // Exactly one of receiver and groupId is set: for a group send, identify becomes the group
        // id; otherwise it is the receiver's user id.
        String receiver = isGroup ? null : identify;
        String groupId = isGroup ? identify : null;
        // The message is sent with priority 0, false for the online-only flag and no offline push
        // info.
        V2TIMManager.getMessageManager().sendMessage(finalMsg, receiver, groupId,
                0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        WXLogUtils.i(TAG, "sendOnlineMessage msgId:" + v2TIMMessage.getMsgID());
                        // If the built message is already cached, the SDK result takes its
                        // position; otherwise the result is appended. Example: with the cache [a,
                        // b, built], the result replaces built at position 2, so later paging
                        // anchors keep their places.
                        if(messages.contains(finalMsg)) {
                            int index = messages.indexOf(finalMsg);
                            messages.remove(finalMsg);
                            messages.add(index,v2TIMMessage);
                        }else{
                            messages.add(v2TIMMessage);
                        }
                        TeslaIMMessage sentMessage = new TeslaIMMessage(v2TIMMessage);
                        HashMap result = new HashMap();
                        result.put("errMsg","sendMessage:ok");
                        result.put("message",sentMessage);
                        callBack.success(result);
                        // isSend is added to the same map after the direct reply, so the refresh
                        // callbacks see a send result rather than a received message.
                        result.put("isSend",true);
                        for (JSCallback js : onMessageRefreshs.values()) {
                            js.invokeAndKeepAlive(result);
                        }

                    }

                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public void onError(int code, String error) {
                        WXLogUtils.e(TAG, "sendOnlineMessage failed, code:" + code + ", desc:" + error);
                        // A failed message is cached once, so later lookups by message id in
                        // deleteMessage or the media methods can still reach it.
                        if(!messages.contains(finalMsg)) messages.add(finalMsg);
                        teslaIMMessage.messageStatus = "SendFail";
                        HashMap result = new HashMap();
                        result.put("errMsg","sendMessage:fail code: "+code+" errmsg: "+error);
                        result.put("message",teslaIMMessage);
                        callBack.error(result);
                        result.put("isSend",true);
                        for (JSCallback js : onMessageRefreshs.values()) {
                            js.invokeAndKeepAlive(result);
                        }
                    }
                });


    }



    /**
     * 把会话同步到js层
     */
    private void asyncConversationToJs(final V2TIMConversation next) {
        // Fetches the JS-facing form of a new conversation and pushes it to every page with isSend
        // true. The result is read under TIMV2ModuleManager.getConversationId for that
        // conversation; a fetch error sends nothing to the pages.
        TIMV2ModuleManager.getInstance().getTeslaImConveration(next, new TIMV2ModuleManager.GetCoversationCallBack() {
            @Override
            public void onSuccess(HashMap<String,TeslaImConveration> data) {
                TeslaImConveration teslaImConveration = data.get(TIMV2ModuleManager.getConversationId(next));
                HashMap result = new HashMap();
                result.put("isSend",true);
                result.put("conversation",teslaImConveration);
                for (JSCallback js : onMessageRefreshs.values()) {
                    js.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });

    }

    @JSMethod
    public void getTeslaImConversation(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        // Answers with one conversation for identify. A conversation that TIMV2ModuleManager
        // already knows is converted directly and read back by its conversation id. Otherwise it
        // is fetched using the optional type and read back under identify itself. When the key is
        // absent, the success reply carries a null conversation.
        WXLogUtils.e(TAG, "====getTeslaImConversation===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        String identity = TSLModuleUtil.initParam(json, "getTeslaImConversation", "identify", callBack);
        if (identity == null) return;

        final V2TIMConversation finalConversation = TIMV2ModuleManager.getInstance().getConversitionByIdentify(identity);
        if(finalConversation==null) {
            String type = json.getString("type");
            TIMV2ModuleManager.getInstance().getTeslaImConveration(type,identity, new TIMV2ModuleManager.GetCoversationCallBack() {
                @Override
                public void onSuccess(HashMap<String,TeslaImConveration> data) {
                    TeslaImConveration teslaImConveration = data.get(identity);
                    HashMap result = new HashMap();
                    result.put("conversation",teslaImConveration);
                    callBack.success(result);
                }

                @Override
                public void onError(String errorMsg) {
                    callBack.error("getTeslaImConversation:fail "+errorMsg);
                }
            });
        }else{
            TIMV2ModuleManager.getInstance().getTeslaImConveration(finalConversation, new TIMV2ModuleManager.GetCoversationCallBack() {
                @Override
                public void onSuccess(HashMap<String,TeslaImConveration> data) {
                    TeslaImConveration teslaImConveration = data.get(TIMV2ModuleManager.getConversationId(finalConversation));
                    HashMap result = new HashMap();
                    result.put("conversation",teslaImConveration);
                    callBack.success(result);
                }

                @Override
                public void onError(String errorMsg) {
                    callBack.error("getTeslaImConversation:fail "+errorMsg);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void onMessageRefresh(JSCallback refresh) {
        WXLogUtils.e(TAG, "====onMessageRefresh===");
        // Removing first and then putting leaves exactly one callback per instance id, so a page
        // that registers again replaces its earlier callback.
        onMessageRefreshs.remove(mWXSDKInstance.getInstanceId());
        onMessageRefreshs.put(mWXSDKInstance.getInstanceId(),refresh);
    }

    @JSMethod
    public void deleteConversation(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "====deleteConversation===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        String identity = TSLModuleUtil.initParam(json, "deleteConversation", "identify", callBack);
        if (identity == null) return;
        // Only conversations known to TIMV2ModuleManager can be deleted. An unknown identify fails
        // without calling the SDK.
        V2TIMConversation conversation = TIMV2ModuleManager.getInstance().getConversitionByIdentify(identity);
        if (conversation == null) {
            callBack.error("deleteConversation:fail conversation not found");
            return;
        }
        V2TIMManager.getConversationManager().deleteConversation(conversation.getConversationID(), new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                callBack.error("deleteConversation:fail" + "code :" + i +"  des : "+ s);
            }

            @Override
            public void onSuccess() {
                callBack.success("deleteConversation:ok");
            }
        });
    }

    @JSMethod
    public void setReadMesage(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "====setReadMesage===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        final String identify = TSLModuleUtil.initParam(json, "setReadMesage", "identify", callBack);
        if (identify == null) return;
        // identify is always passed to the C2C read call, so it is treated as a user id whatever
        // conversation it names.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(identify, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                // An SDK error is still answered through success, with text that starts with
                // setReadMesage:fail and carries the code and description.
                callBack.success("setReadMesage:fail code : " + i +"  desc : " +s);
            }

            @Override
            public void onSuccess() {
                V2TIMConversation conversation = TIMV2ModuleManager.getInstance().getConversitionByIdentify(identify);
                // The unread count is only logged; a conversation that is not known locally logs
                // null.
                WXLogUtils.e(TAG, "====getUnreadCount===" + (conversation == null ? null : conversation.getUnreadCount()));
                callBack.success("setReadMesage:ok");
            }
        });
    }

    @JSMethod(uiThread = false)
    public long getUnreadMessageNumSync(String param) {
        WXLogUtils.e(TAG, "====getUnreadMessageNumSync===" + param);
        return 0;
    }

    @JSMethod
    public void getImImageData(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "====getImImageData===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        String msgId = TSLModuleUtil.initParam(json, "getImImageData", "msgId", callBack);
        if (msgId == null) return;
        final String uuid = TSLModuleUtil.initParam(json, "getImImageData", "uuid", callBack);
        if (uuid == null) return;
        // The local copy lives at the image cache directory plus the uuid; for example, the
        // directory /c/img/ and the uuid abc give /c/img/abc. The path has to resolve inside that
        // directory, or the call fails before any file is read or downloaded.
        final String imageDir = TSLIMCacheUtil.getImageFilePath();
        final String localImagePath = imageDir + uuid;
        final File localFile = new File(localImagePath);
        if (!isInCacheDir(imageDir, localFile)) {
            callBack.error("getImImageData:fail invalid uuid=" + uuid + ",");
            return;
        }
        // An existing non-empty file is returned as is, without checking msgId. A download happens
        // only when the file is missing or empty.
        if (localFile.exists() && localFile.length() > 0) {
            HashMap result = new HashMap();
            result.put("errMsg", "getImImageData:ok");
            // Uri.fromFile gives the page a file URI string for the cached file.
            result.put("localPath", Uri.fromFile(localFile).toString());
            callBack.success(result);
        } else {
            // Download needs the message to be in the shared cache. Each image size of that
            // message whose UUID matches is downloaded to the same path; with none, not found is
            // reported.
            boolean found = false;
            for (V2TIMMessage message : messages) {
                // Only cached messages that have an image element are searched. Every download
                // started here answers the same callBack, so one request can receive several
                // replies.
                if(message.getMsgID().equals(msgId) && message.getImageElem() != null) {
                    V2TIMImageElem imageElem = message.getImageElem();
                    for (final V2TIMImageElem.V2TIMImage image : imageElem.getImageList()) {
                        if (image.getUUID().equals(uuid)) {
                            found = true;
                            image.downloadImage(localImagePath, new V2TIMDownloadCallback() {

                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                                }

                                @Override
                                public void onSuccess() {
                                    HashMap result = new HashMap();
                                    result.put("errMsg", "getImImageData:ok");
                                    result.put("localPath", Uri.fromFile(localFile).toString());
                                    callBack.success(result);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    callBack.error("getImImageData:fail " + error + " uuid=" + uuid + ",");
                                }
                            });
                        }
                    }
                }
            }
            // found only records that a download was started; its outcome arrives later through
            // the download callback.
            if (!found) {
                callBack.error("getImImageData:fail not found uuid=" + uuid + ",");
            }

        }
    }

    @JSMethod
    public void getImSoundData(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "====getImSoundData===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        String msgId = TSLModuleUtil.initParam(json, "getImSoundData", "msgId", callBack);
        if (msgId == null) return;
        final String uuid = TSLModuleUtil.initParam(json, "getImSoundData", "uuid", callBack);
        if (uuid == null) return;
        final String soundDir = TSLIMCacheUtil.getSoundFilePath();
        // Uses the same path and cache-directory check as the image method, but with the sound
        // cache directory.
        final String localSoundPath = soundDir + uuid;
        final File localFile = new File(localSoundPath);
        if (!isInCacheDir(soundDir, localFile)) {
            callBack.error("getImSoundData:fail invalid uuid=" + uuid + ",");
            return;
        }
        if (localFile.exists() && localFile.length() > 0) {
            HashMap result = new HashMap();
            result.put("errMsg", "getImSoundData:ok");
            result.put("localPath", Uri.fromFile(localFile).toString());
            callBack.success(result);
        } else {
            // A message missing from the shared cache reports not found.
            boolean found = false;
            for (V2TIMMessage message : messages) {
                if(message.getMsgID().equals(msgId)) {
                    // found is set by the message id alone, so a matching message whose sound does
                    // not fit is reported as not found once, in the else branch, and not again
                    // after the loop.
                    found = true;
                    V2TIMSoundElem soundElem = message.getSoundElem();
                    // A matching message without a sound, or whose sound UUID differs, reports not
                    // found.
                    if (soundElem != null && soundElem.getUUID().equals(uuid)) {
                        soundElem.downloadSound(localSoundPath, new V2TIMDownloadCallback() {
                            @Override
                            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                            }

                            @Override
                            public void onSuccess() {
                                HashMap result = new HashMap();
                                result.put("errMsg", "getImSoundData:ok");
                                result.put("localPath", Uri.fromFile(localFile).toString());
                                callBack.success(result);
                            }

                            @Override
                            public void onError(int code, String error) {
                                callBack.error("getImSoundData:fail " + error + " uuid=" + uuid + ",");
                            }
                        });
                    } else {
                        callBack.error("getImSoundData:fail not found uuid=" + uuid + ",");
                    }
                }
            }
            if (!found) {
                callBack.error("getImSoundData:fail not found uuid=" + uuid + ",");
            }
        }
    }

    @JSMethod
    public void setFaceUrl(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "====setFaceUrl===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        final String faceUrl = TSLModuleUtil.initParam(json, "setFaceUrl", "faceUrl", callBack);
        if (faceUrl == null) return;
        //创建存放待修改的资料的结构 V2TIMUserFullInfo
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        //设置待修改的字段
        v2TIMUserFullInfo.setFaceUrl(faceUrl);

        //将待修改的内容提交修改
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                HashMap result = new HashMap();
                result.put("errMsg","setFaceUrl:failed: "+code+" desc"+desc);
                // The error reaches the page as an errMsg built from the SDK code and description.
                callBack.error(result);
            }
            @Override
            public void onSuccess() {
                HashMap result = new HashMap();
                result.put("errMsg","setFaceUrl:ok");
                callBack.success(result);
            }
        });
    }

    @JSMethod
    public void setNickName(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "====setNickName===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        final String nickName = TSLModuleUtil.initParam(json, "setNickName", "nickName", callBack);
        if (nickName == null) return;
        //创建存放待修改的资料的结构 V2TIMUserFullInfo
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        //设置待修改的字段
        v2TIMUserFullInfo.setNickname(nickName);

        //将待修改的内容提交修改
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                HashMap result = new HashMap();
                result.put("errMsg","setNickName:failed: "+code+" desc"+desc);
                // The error reaches the page as an errMsg built from the SDK code and description.
                callBack.error(result);
            }
            @Override
            public void onSuccess() {
                HashMap result = new HashMap();
                result.put("errMsg","setNickName:ok");
                callBack.success(result);
            }
        });
    }

    @JSMethod
    public void getSelfProfile(JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "====getSelfProfile===");
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        // Uses the older TIMFriendshipManager API rather than V2TIMManager, and passes on only the
        // nickname and the face URL.
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
                HashMap result = new HashMap();
                result.put("errMsg","getSelfProfile:failed: "+code+" desc:"+desc);
                callBack.error(result);
            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                WXLogUtils.e(TAG,"====getSelfProfile onSuccess=== "+ JSON.toJSONString(timUserProfile));
                HashMap result = new HashMap();
                result.put("errMsg","getSelfProfile:ok");
                result.put("nickName",timUserProfile.getNickName());
                result.put("faceUrl",timUserProfile.getFaceUrl());
                callBack.success(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getUsersProfile(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        WXLogUtils.e(TAG, "====getUsersProfile===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);

        String id = TSLModuleUtil.initParam(json, "getUsersProfile", "id", callBack);
        if (id == null) return;

        // The single id is wrapped in a one-element list, and only the first returned profile is
        // used.
        List<String> users = new ArrayList<>();
        users.add(id);
        TIMFriendshipManager.getInstance().getUsersProfile(users, false, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                HashMap result = new HashMap();
                result.put("errMsg","getUsersProfile:failed: "+code+" desc:"+desc);
                callBack.error(result);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                // An empty profile list is reported as an error.
                if(timUserProfiles.size()>0) {
                    HashMap result = new HashMap();
                    result.put("errMsg", "getUsersProfile:ok");
                    result.put("nickName", timUserProfiles.get(0).getNickName());
                    result.put("faceUrl", timUserProfiles.get(0).getFaceUrl());
                    callBack.success(result);
                }else{
                    HashMap result = new HashMap();
                    result.put("errMsg", "getUsersProfile:failed");
                    callBack.error(result);
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public String checkLoginStatusSync() {
        WXLogUtils.e(TAG, "====checkLoginStatusSync===");
        // Returns to JS, synchronously, the user id that the SDK reports as logged in.
        return V2TIMManager.getInstance().getLoginUser();
    }

    @JSMethod(uiThread = false)
    public void deleteMessage(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
        // Deletes one message from local storage. identify and messageId are both required. The
        // message must be found in the shared cache by id, so a message from a page that was never
        // loaded, or one cleared by a later index-0 call, fails as not found.
        WXLogUtils.e(TAG, "====deleteMessage===" + JSON.toJSONString(json));
        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        String identity = TSLModuleUtil.initParam(json, "deleteMessage", "identify", callBack);
        if (identity == null) return;
        String messageId = TSLModuleUtil.initParam(json, "deleteMessage", "messageId", callBack);
        if (messageId == null) return;
        V2TIMMessage message = null;
        //在已缓存的消息中查找要删除的消息
        if (!TextUtils.isEmpty(messageId)) {
            for (V2TIMMessage msg : messages) {
                if(msg.getMsgID().equals(messageId)){
                    message = msg;
                    break;
                }
            }
            if(message==null){
                callBack.error("deleteMessage:fail message not found");
                return;
            }
        } else {
            callBack.error("deleteMessage:fail message not found");
            return;
        }
        final V2TIMMessage finalMsg = message;
        V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(message, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                callBack.error("deleteMessage:fail " + i + "  desc: " + s);
            }

            @Override
            public void onSuccess() {
                // The cached entry is removed only after the local deletion succeeds, so after an
                // error it is still there for another attempt.
                messages.remove(finalMsg);
                HashMap result = new HashMap();
                result.put("errMsg","deleteMessage:ok");
                callBack.success(result);
            }
        });

    }

    @JSMethod
    public void logoutIM() {
        WXLogUtils.e(TAG, "====logoutIM===");
        // Logs out and then calls unInitSDK whether the logout succeeds or fails. The page gets no
        // result, and a later session needs initIM again because the SDK has been shut down.
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                V2TIMManager.getInstance().unInitSDK();
            }

            @Override
            public void onSuccess() {
                V2TIMManager.getInstance().unInitSDK();
            }
        });
    }

    // 群相关接口

    @JSMethod
    public void applyJoinGroup(JSONObject json, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void approvalGroupPendency(JSONObject param, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void createGroup(JSONObject param, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void deleteGroup(JSONObject param, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void deleteGroupMember(JSONObject groupId, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void deleteGroupMemberWithReason(JSONObject delGroupMember, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void enableGroupInfoStorage(JSONObject type, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void getGroupDetailInfo(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void getGroupList(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void getGroupMembers(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void getGroupMembersInfo(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void getGroupPendencyList(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void getGroupPublicInfo(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void getGroups(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void getSelfInfo(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void inviteGroupMember(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupAddOpt(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupCustomInfo(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupFaceUrl(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupIntroduction(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupMemberInfoSetCustomInfo(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupMemberInfoSetNameCard(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupMemberInfoSetRole(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupMemberInfoSetSilence(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupName(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupNotification(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyGroupOwner(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void modifyReceiveMessageOpt(JSONObject res, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void quitGroup(JSONObject groupId, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void reportGroupPendency(JSONObject param, JSCallback success, JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void setGroupAssistantListener(JSONObject groupListener, final JSCallback success, final JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void setGroupEventListener(JSONObject groupListener, final JSCallback success, final JSCallback error, JSCallback complete) {
    }

    @JSMethod
    public void setGroupFaceurl(String groupId, String faceUrl, JSCallback success) {

    }
}
