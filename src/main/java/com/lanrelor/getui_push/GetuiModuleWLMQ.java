/*
 * Bridges a push-notification service into Weex JavaScript pages. bindUid configures GeTuiManager
 * and binds a user id. On success it turns push on and installs the hooks from setNowNotification,
 * which cache each received transmit message under its payload id and pass it to every registered
 * JS push listener. JS then calls showNotify with that id to build and post the system
 * notification, and a click on it sends a broadcast carrying the payload. The listener maps and
 * the message cache are static and keyed by Weex instance id or message id, so all module
 * instances share them; onActivityDestroy removes an instance's listeners and turns push off once
 * both listener maps are empty.
 */
package com.lanrelor.getui_push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.lanrelor.zjcommon.util.push.entity.PushMessageDto;
import cn.lanrelor.zjcommon.util.push.entity.UIDDto;
import cn.lanrelor.zjcommon.util.push.manager.GeTuiManager;
import cn.lanrelor.zjcommon.util.push.net.NetManager;
import cn.lanrelor.zjcommon.util.push.tools.BitmapTool;
import cn.lanrelor.zjcommon.util.push.tools.NotificationTool;
import cn.lanrelor.zjcommon.util.push.tools.PushConfig;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetuiModuleWLMQ extends WXModule {
    public static String TAG = "GetuiModule";
    /**
     * Used as the notification channel id. bindUid copies it into NotificationTool.channelId, so
     * createChannel and showNotify use the same channel.
     */
    private static final String channelId = "新消息提醒";
    /**
     * Keyed by Weex instance id, so each instance holds at most one callback and registering again
     * replaces it.
     */
    private static HashMap<String, JSCallback> onCallStatusListeners = new HashMap<>();
    private static HashMap<String, JSCallback> onPushMsgListeners = new HashMap<>();
    /**
     * Written by openGetui; the class itself never reads it.
     */
    public static boolean isOpenPush = false;
    /**
     * Static, so the value set through setRoomUserId is shared by every module instance; this
     * class only writes and logs it.
     */
    private static String inRoomUserId = "";//用户所在IM聊天的userId
    /**
     * Keyed by the decimal string of the payload id. A repeated id overwrites the earlier message,
     * and this class never removes entries.
     */
    private static HashMap<String, GTTransmitMessage> transmitMessages = new HashMap<>();
    /**
     * Only read inside bindUid, so setAppIcon must run before bindUid for the icon to reach
     * GeTuiManager.
     */
    private static int app_icon = 0;//应用图标，通过setAppIcon设置，为0时不设置

    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000; //VIVO角标广播使用的标志位


    /**
     * @param config phone 绑定用的用户标识 必传
     *               appid 推送用appId 非必传
     *               secret 推送用secret 非必传
     *               baseurl 域名接口 和接口路径 非必传
     */
    @JSMethod
    public void bindUid(JSONObject config) {
        // Assigned before the async bind, so the channel created later in the success callback
        // uses this id.
        NotificationTool.channelId = channelId;
        // Only phone is required. A missing appid or secret falls back to PushConfig, and a
        // missing baseurl becomes empty; for example {"phone":"x"} uses PushConfig.appid,
        // PushConfig.secret and "".
        String phone = config.getString("phone");
        String appId = config.containsKey("appid") ? config.getString("appid") : PushConfig.appid;
        String secret = config.containsKey("secret") ? config.getString("secret") : PushConfig.secret;
        String baseUrl = config.containsKey("baseurl") ? config.getString("baseurl") : "";
        try {

            Log.i(TAG, "appid:: " + appId + "    phone:: " + phone + "   baseurl : " + baseUrl);
            //设置推送的appid等信息
            GeTuiManager.getInstance().setAppInfo(appId, secret, "");
            // Zero means no icon was set, so the GeTuiManager default stays.
            if (app_icon != 0)
                GeTuiManager.getInstance().setIcon(app_icon);
            //给封装赋值baseURL
            GeTuiManager.getInstance().setBaseUrl(baseUrl);
            // The bind is asynchronous. Only a successful reply enables push and installs the
            // receive hooks; an error is just logged, and the push state stays as it was.
            GeTuiManager.getInstance().bindUid(phone, this.mWXSDKInstance.getContext(), new NetManager.ResponseCallBack() {
                @Override
                public void callBack(UIDDto uidDto) {
                    Log.i(TAG, "bindUid" + uidDto.getMsg());
                    // Push is turned on before the receive hooks are installed.
                    openGetui(true);
                    setNowNotification();
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.i(TAG, "bindUid" + throwable.getMessage());
                }
            });
        } catch (Exception e) {

            // Only exceptions thrown while the bind is being set up land here. They are printed,
            // and JS receives no error.
            e.printStackTrace();
        }

    }

    /**
     * @param type 1 开启手机通知权限页面  2 忽略电池优化  3 锁屏设置
     */
    @JSMethod
    public void requestPermission(int type) {
        // Any type other than 1, 2 or 3 does nothing.
        if (type == 1) {
            GeTuiManager.getInstance().showChannelView(this.mWXSDKInstance.getContext(), NotificationTool.channelId);
        } else if (type == 2) {
            // The battery-optimization request is skipped below API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SettingUtils.requestIgnoreBatteryOptimizations(this.mWXSDKInstance.getContext());
            }
        } else if (type == 3) {
            SettingUtils.goLockSetting(this.mWXSDKInstance.getContext());
        }
    }

    /**
     * 记录用户当前所在IM聊天的userId
     *
     * @param inRoomUserId,为空时表示未进入im聊天，其他值则表示进入了im聊天
     */
    @JSMethod
    public void setRoomUserId(String inRoomUserId) {
        // Assigns the static field through this; an empty string means the user has left the chat.
        this.inRoomUserId = inRoomUserId;
        Log.i(TAG, "this.inRoomUserId :: " + this.inRoomUserId);
    }

    /**
     * 用来设置个推是否开启
     *
     * @param isOpen true 开启个推推送  false 关闭个推推送
     */
    @JSMethod
    public void openGetui(boolean isOpen) {
        // The flag is updated before the SDK call and reflects the last request, not whether the
        // SDK succeeded.
        isOpenPush = isOpen;
        Log.i(TAG, (isOpen ? "开启" : "关闭") + "推送");
        if (isOpen) {
            PushManager.getInstance().turnOnPush(this.mWXSDKInstance.getContext());
        } else {
            PushManager.getInstance().turnOffPush(this.mWXSDKInstance.getContext());
        }
    }

    /**
     * 通过透传消息的id找到消息事务体并显示
     * @param msgId 消息id，和onPushMsgListener中的msgId是同一个值。透传消息中定义
     */
    @JSMethod
    public void showNotify(int msgId) {
        // msgId must match an id cached by onData. The lookup key is "" + msgId, so 42 looks up
        // "42".
        final Context context = mWXSDKInstance.getContext();
        final GTTransmitMessage gtTransmitMessage = transmitMessages.get("" + msgId);
        final PushMessageDto pushMsg = PushMessageDto.toObject(new String(gtTransmitMessage.getPayload()));
        // The big image URL is preferred; if it is null or empty, the small image URL is used. The
        // bitmap is loaded asynchronously, and all the work below runs in its callback.
        String url = pushMsg.getBig_img_url();
        if (url == null || "".equals(url)) {
            url = pushMsg.getImg_url();
        }
        BitmapTool.getImage(url, new BitmapTool.ImageCallBack() {
            @Override
            public void getBitmap(final Bitmap bitmap) {
                try {
                    // Reports the show event to the push service before the notification is built.
                    PushManager.getInstance().sendFeedbackMessage(context, gtTransmitMessage.getTaskId(), gtTransmitMessage.getMessageId(), PushConfig.GT_MESSAGE_SHOW);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder;
                    // API 26 and up needs the channel created before the builder uses it. Older
                    // versions have no channels, so high priority is set on the builder instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(channelId, PushConfig.channelName.concat(channelId), NotificationManager.IMPORTANCE_DEFAULT);
                        manager.createNotificationChannel(channel);
                        builder = new NotificationCompat.Builder(context, channelId);
                    } else {
                        builder = new NotificationCompat.Builder(context);
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    }
                    builder.setTicker(pushMsg.getTitle());
                    builder.setContentTitle(pushMsg.getTitle());

                    builder.setContentText(pushMsg.getContent());
                    builder.setAutoCancel(true);
                    builder.setWhen(System.currentTimeMillis());
                    //判断角标
                    String badge_num = pushMsg.getOtherObj("badge_num");
                    // A non-empty badge_num is parsed and applied three ways: on the notification,
                    // through GeTuiManager's badge call and through the setVIVOBadge broadcast.
                    // For example, "3" gives a number and badge of 3.
                    if (!"".equals(badge_num)) {
                        int badgecount = Integer.valueOf(badge_num);
                        builder.setNumber(badgecount);
                        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
                        // 设置角标
                        GeTuiManager.getInstance().setBadgeNum(context, badgecount);
                        setVIVOBadge(context, badgecount);
                    }


                    //设置小图标
                    builder.setSmallIcon(GeTuiManager.img);
                    // Styles are chosen by precedence. Non-empty big_content gives expanded text.
                    // Otherwise a big image URL gives a large icon plus the big-picture view.
                    // Otherwise a small image URL gives only the large icon.
                    if (!"".equals(pushMsg.getBig_content())) {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(pushMsg.getBig_content());
                        builder.setStyle(bigTextStyle);
                    } else if (!"".equals(pushMsg.getBig_img_url())) {
                        builder.setLargeIcon(bitmap);
                        /**
                         * 设置大图标 BigPictureStyle
                         * 在展开通知的时候就可以展示大图
                         */
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                                .setBigContentTitle(pushMsg.getTitle())
                                .bigPicture(bitmap)//大图
                                .bigLargeIcon(bitmap);
                        builder.setStyle(bigPictureStyle);
                    } else if (!"".equals(pushMsg.getImg_url())) {
                        builder.setLargeIcon(bitmap);
                    }
                    /**
                     * 点击通知
                     */
                    if (NotificationTool.broadcast != null) {
                        // The click goes as a broadcast to the class of
                        // NotificationTool.broadcast. If that is null, the notification has no
                        // click action.
                        Intent clickIntent = new Intent(context, NotificationTool.broadcast.getClass());
                        clickIntent.setAction("notification_clicked");
                        clickIntent.putExtra("type", msgId);
                        clickIntent.putExtra("MESSAGE", new String(gtTransmitMessage.getPayload()));
                        clickIntent.putExtra("GT_MESSAGE_ID", gtTransmitMessage.getMessageId());
                        clickIntent.putExtra("GT_TASK_ID", gtTransmitMessage.getTaskId());
                        // msgId is the request code, so each message id gets its own
                        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when an id
                        // is reused.
                        PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, msgId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(contentPendingIntent);
                    }
                    // The defaults bitmask comes from the payload settings and selects the system
                    // sound and vibration.
                    int defaults = pushMsg.getSetting().getDefaults();//设置铃声/震动
                    builder.setDefaults(defaults);
                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                    if (manager != null) {
                        // The notification id is msgId, so posting the same id again replaces the
                        // notification already shown.
                        manager.notify(msgId, builder.build());
                    }
                } catch (Throwable throwable) {
                    // Any failure here is printed, and no notification is posted for that message.
                    throwable.printStackTrace();
                }
            }
        });
    }


    //设置收到推送消息时的回调
    private void setNowNotification() {
        // The channel is registered before any message can arrive.
        createChannel();
        //收到透传消息后缓存消息，并通知JS层
        NotificationTool.customizeReceiveMessageData = new NotificationTool.CustomizeReceiveMessageData() {
            @Override
            public void onData(final Context context, final GTTransmitMessage gtTransmitMessage) {
                byte[] payload = gtTransmitMessage.getPayload();
                final PushMessageDto pushMessageDto = PushMessageDto.toObject(new String(payload));
                //缓存消息，供showNotify使用
                transmitMessages.put("" + pushMessageDto.getId(), gtTransmitMessage);
                int msgId = pushMessageDto.getId();
                String channelId = pushMessageDto.getSetting().getChannelId();
                // The payload's channel id is handed to PushConfig before
                // NotificationTool.showNotification checks that same id.
                PushConfig.setShowNotification4ChannelId(channelId);
                boolean background = SettingUtils.isApplicationInBackground(mWXSDKInstance.getContext());
                // JS is told only when the channel check passes and visible is 0. Otherwise the
                // message stays cached but no listener fires.
                if (NotificationTool.showNotification(channelId) && pushMessageDto.getSetting().getVisible() == 0) {
                    HashMap<String, Object> params = new HashMap<>();
                    // msgId is sent as a string, isInBackg tells whether the app was in the
                    // background, and pushMsg carries the raw payload text.
                    params.put("msgId", msgId + "");
                    params.put("isInBackg", background);
                    params.put("pushMsg", new String(gtTransmitMessage.getPayload()));
                    onPushMsgListener(params);

                }

            }
        };

        //返回false，不直接显示实时通知
        GeTuiManager.getInstance().setNowNotification(new NotificationTool.NowNotification() {
            @Override
            public boolean onShowNowNotification(PushMessageDto imOrCall) {
                // Returning false stops the library from showing an immediate notification;
                // display is left to JS through showNotify.
                return false;
            }
        });
    }

    /**
     * setNowNotification ignores the returned Notification; the call matters for registering the
     * channel on API 26 and up, with badges enabled.
     */
    private Notification createChannel() {
        //android8.0(API版本 26)适配 要指定渠道
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mWXSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(NotificationTool.channelId, PushConfig.channelName.concat(NotificationTool.channelId), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true); //设置是否小红点
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(mWXSDKInstance.getContext(), NotificationTool.channelId);
            return builder.build();
        } else {
            // Below API 26 nothing is registered; the builder just carries the id.
            builder = new NotificationCompat.Builder(mWXSDKInstance.getContext(), NotificationTool.channelId); //指定渠道
            return builder.build();
        }
    }


    /**
     * 根据推送消息中的android_route跳转到原生页面，params中的参数作为extra传入
     *
     * @param pushMsg {
     *                "route":{
     *                "h5_route":"**",
     *                "android_route":"**",
     *                "ios_route":"**",
     *                "params":"{参数名：参数值}"
     *                },
     *                "img_url":"**",
     *                "big_img_url":"",
     *                "title":"**",
     *                "content":"**",
     *                "img_custom_count":0,
     *                "big_content":"",
     *                }
     */
    @JSMethod
    public void nativeJumpView(String pushMsg) {
        try {
            PushMessageDto pushMessageDto = PushMessageDto.toObject(pushMsg);
            String params = pushMessageDto.getRoute().getParams();
            String className = pushMessageDto.getRoute().getAndroid_route();
            // A leading dot makes the name relative to the app package, so ".ui.Detail" becomes
            // the package name followed by ".ui.Detail".
            if (className.startsWith(".")) {
                className = mWXSDKInstance.getContext().getPackageName().concat(className);
            }
            Class<?> aClass = Class.forName(className);
            Intent intent = new Intent(mWXSDKInstance.getContext(), aClass);
            // params must be a JSON object string. Each top-level key becomes a string extra,
            // because getString converts any value type to a string.
            org.json.JSONObject object = new org.json.JSONObject(params);
            JSONArray names = object.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String jsonKey = names.getString(i);
                    intent.putExtra(jsonKey, object.getString(jsonKey));
                }
            }
            // Starting an activity from a context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 将应用切到前台，并把参数通知给通话状态监听
     *
     * @param message 传给监听的params
     * @param context 上下文
     */
    public static void callBack(String message, Context context) {
        // The app is brought to the front first. If that fails, the error is printed and listeners
        // are still notified.
        try {
            SettingUtils.toFront(context);
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
        // The message is wrapped under the key "params", which is the shape call-status listeners
        // receive.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("params", message);
        onCallStatusListener(jsonObject);
    }

    /**
     * 注册收到透传消息时的监听
     *
     * @param jsCallback pushMsg 为透传消息内容
     */
    @JSMethod
    public void setPushMsgListener(JSCallback jsCallback) {
        // Stores one callback per Weex instance; the push path fans out to all of them.
        if (onPushMsgListeners != null) {
            onPushMsgListeners.put(mWXSDKInstance.getInstanceId(), jsCallback);
        }
    }

    /**
     * 注册通话状态的监听
     *
     * @param jsCallback params 为callBack传入的内容
     */
    @JSMethod
    public void onCallStatusListener(JSCallback jsCallback) {
        if (onCallStatusListeners != null) {
            onCallStatusListeners.put(mWXSDKInstance.getInstanceId(), jsCallback);
        }
    }

    /**
     * Calls every registered push listener with the same params. invokeAndKeepAlive lets a
     * callback fire on later messages too. Returns true when at least one listener exists,
     * otherwise logs and returns false.
     */
    public static boolean onPushMsgListener(Map<String, Object> params) {
        if (onPushMsgListeners != null && onPushMsgListeners.size() > 0) {
            Collection<JSCallback> values = onPushMsgListeners.values();
            for (JSCallback value : values) {
                value.invokeAndKeepAlive(params);
            }
            return true;
        }
        WXLogUtils.e(TAG, "onPushMsgListeners is null");
        return false;
    }

    /**
     * Same fan-out as onPushMsgListener, for call-status listeners, using the JSON object built by
     * callBack.
     */
    public static boolean onCallStatusListener(JSONObject params) {
        if (onCallStatusListeners != null && onCallStatusListeners.size() > 0) {


            Collection<JSCallback> values = onCallStatusListeners.values();
            for (JSCallback value : values) {
                value.invokeAndKeepAlive(params);
            }


            return true;
        }
        WXLogUtils.e(TAG, "onCallStatusListener is null");
        return false;
    }

    /**
     * Static, so it applies only to bindUid calls made after it.
     */
    public static void setAppIcon(int app_icon) {
        GetuiModuleWLMQ.app_icon = app_icon;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Leaving the page clears the chat user id for every instance, because the field is
        // static.
        setRoomUserId("");
        Log.i(TAG, "onActivityDestroy:: " + this.mWXSDKInstance.getInstanceId());
        if (onCallStatusListeners != null)
            onCallStatusListeners.remove(this.mWXSDKInstance.getInstanceId());
        onPushMsgListeners.remove(this.mWXSDKInstance.getInstanceId());
        // Push is turned off only when no instance is left in either listener map.
        if (onCallStatusListeners.size() == 0 && onPushMsgListeners.size() == 0)
            openGetui(false);
    }


    /**
     * 适配VIVO桌面角标
     */
    public void setVIVOBadge(Context context, int number) {
        // Builds a launcher broadcast that carries the package name, the launcher activity class
        // and the badge count.
        Intent outsideNumberIntent = new Intent();
        outsideNumberIntent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        outsideNumberIntent.putExtra("packageName", context.getPackageName());
        // Reads the launcher activity from the package's launch intent, whose class name goes into
        // the broadcast.
        ComponentName localComponentName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
        outsideNumberIntent.putExtra("className", localComponentName.getClassName());
        outsideNumberIntent.putExtra("notificationNum", number);
        // Adds FLAG_RECEIVER_INCLUDE_BACKGROUND, the constant defined at the top of this class.
        outsideNumberIntent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        context.sendBroadcast(outsideNumberIntent);
    }

    /**
     * 设置角标
     */
    @JSMethod
    public void setBadge(int number) {
        // Sets the badge through the same two calls as showNotify, so JS can set or reset the
        // count without a message; for example, 0 is passed to both calls.
        GeTuiManager.getInstance().setBadgeNum(mWXSDKInstance.getContext(), number);
        setVIVOBadge(mWXSDKInstance.getContext(), number);

    }
}
