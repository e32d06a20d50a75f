/*
 * Weex module that lets JavaScript pages drive push: bindUid configures the shared GeTuiManager
 * and binds a phone number. On success it turns push on and installs a receive hook that caches
 * each incoming message by id and forwards its payload to JavaScript push listeners. JavaScript
 * then calls showNotify with that id to build and post the notification. A tap reaches
 * GetuiBroadcast, which calls the static callBack to notify the call-status listeners. Both
 * listener maps are static and keyed by Weex instance id, so they are shared by every module
 * instance, and push is switched off once both maps become empty.
 */
package com.lanrelor.getui_push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetuiModule extends WXModule {

    public static String TAG = "GetuiModule";

    /**
     * Added to the badge broadcast in setVIVOBadge.
     */
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 16777216;

    //设置额外的channelId
    private static final String channelId = "新消息提醒";

    /**
     * Callbacks run when a notification is tapped, one per Weex instance id, so registering again
     * from the same page replaces the earlier one; static so the static callBack can reach them.
     */
    private static HashMap<String, JSCallback> onCallStatusListeners = new HashMap<>();

    /**
     * Callbacks that receive incoming push payloads, keyed by Weex instance id like the map above.
     */
    private static HashMap<String, JSCallback> onPushMsgListeners = new HashMap<>();

    /**
     * Holds the last state requested through openGetui.
     */
    public static boolean isOpenPush = false;

    //当前通话界面的用户id
    private static String inRoomUserId = "";

    /**
     * Received messages keyed by the decimal string of the payload id, written in onData and read
     * by showNotify.
     */
    private static HashMap<String,GTTransmitMessage> transmitMessages = new HashMap<>();

    /**
     * Icon resource id from setAppIcon; 0 means unset, and bindUid then leaves GeTuiManager's icon
     * as it is.
     */
    private static int app_icon = 0;

    @JSMethod
    public void bindUid(JSONObject object){
        //使用固定的通知渠道
        NotificationTool.channelId = channelId;
        // fastjson's getString returns null for any of these keys that is absent.
        String phone = object.getString("phone");
        String appId = object.getString("appid");
        String secret = object.getString("secret");
        String baseUrl = object.getString("baseurl");
        try {
            Log.i(TAG,"appid:: "+ appId + "    phone:: " + phone +"   baseurl : "+baseUrl);
            // App info, icon and base URL all go to the GeTuiManager singleton before the bind
            // call is issued.
            GeTuiManager.getInstance().setAppInfo(appId, secret, "");
            if (app_icon != 0)GeTuiManager.getInstance().setIcon(app_icon);
            GeTuiManager.getInstance().setBaseUrl(baseUrl);
            // Push is turned on and the receive hook installed only from the success callback; on
            // error only a log line is written.
            GeTuiManager.getInstance().bindUid(phone,mWXSDKInstance.getContext(),new NetManager.ResponseCallBack(){
                @Override
                public void callBack(UIDDto uidDto) {
                    Log.i(TAG,"bindUid" + uidDto.getMsg());
                    openGetui(true);
                    setNowNotification();
                }

                @Override
                public void onError(Throwable e) {
                    Log.i(TAG,"bindUid" + e.getMessage());
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while configuring or starting the bind are printed and swallowed,
            // and the push state is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * 打开对应的权限设置
     * @param type 1 通知渠道 2 忽略电池优化 3 锁屏设置
     */
    @JSMethod
    public void requestPermission(int type){
        // Opens settings for the channel now in NotificationTool.channelId, which bindUid sets to
        // the fixed channelId; type values other than 1 to 3 do nothing.
        if (type == 1){
            GeTuiManager.getInstance().showChannelView(mWXSDKInstance.getContext(), NotificationTool.channelId);
        }
        else if (type == 2){
            // The battery-optimization exemption is requested only from API 23 on, so older
            // devices get no action.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                SettingUtils.requestIgnoreBatteryOptimizations(mWXSDKInstance.getContext());
            }
        }
        else if (type == 3){
            SettingUtils.goLockSetting(mWXSDKInstance.getContext());
        }
    }

    @JSMethod
    public void setRoomUserId(String id){
        // Reset to an empty string in onActivityDestroy.
        inRoomUserId = id;
        Log.i(TAG,"this.inRoomUserId :: "+ inRoomUserId);
    }

    /**
     * 打开或关闭个推service
     * @param open true 开启，false 关闭
     */
    @JSMethod
    public void openGetui(boolean open) {
        isOpenPush = open;
        Log.i(TAG, (open ? "开启" : "关闭") + "推送");
        // Called from JavaScript, from a successful bind, and from onActivityDestroy once the last
        // listener is gone.
        if (open) {
            PushManager.getInstance().turnOnPush(mWXSDKInstance.getContext());
        } else {
            PushManager.getInstance().turnOffPush(mWXSDKInstance.getContext());
        }
    }


    /**
     * 调下面这个方法 弹窗我这边不会有权限判断
     * @param msgId
     */
    @JSMethod
    public void showNotify(int msgId){
        Context context = mWXSDKInstance.getContext();
        // The key is the decimal string of the id, so 42 looks up "42". An id that was never
        // received gives null here, and the next line throws a NullPointerException outside any
        // try.
        GTTransmitMessage gtTransmitMessage = transmitMessages.get("" + msgId);
        String cacheMsg = new String(gtTransmitMessage.getPayload());
        final PushMessageDto pushMsg = PushMessageDto.toObject(cacheMsg);
        // The big image is preferred, falling back to the small image URL when the big one is null
        // or empty; the one fetched bitmap serves both styles below.
        String imageUrl = pushMsg.getBig_img_url();
        if (imageUrl == null || "".equals(imageUrl)){
            imageUrl = pushMsg.getImg_url();
        }
        // Everything below runs inside the image callback, so the notification is posted only once
        // getImage calls back.
        BitmapTool.getImage(imageUrl, new BitmapTool.ImageCallBack() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                try {
                    // Reports a "shown" feedback for this task and message to the push SDK before
                    // the notification is built.
                    PushManager.getInstance().sendFeedbackMessage(context, gtTransmitMessage.getTaskId(), gtTransmitMessage.getMessageId(), PushConfig.GT_MESSAGE_SHOW);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder;
                    // From API 26 a notification needs a channel, and creating one that already
                    // exists does not duplicate it. Older versions use a builder without a channel
                    // and set high priority instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(channelId, PushConfig.channelName.concat(channelId), NotificationManager.IMPORTANCE_DEFAULT);
                        manager.createNotificationChannel(channel);
                        builder = new NotificationCompat.Builder(context,channelId);
                    } else {
                        builder = new NotificationCompat.Builder(context);
                        builder.setPriority(Notification.PRIORITY_HIGH);
                    }
                    builder.setTicker(pushMsg.getTitle())
                            .setContentTitle(pushMsg.getTitle())
                            .setContentText(pushMsg.getContent())
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis());

                    org.json.JSONObject jsonObject = new org.json.JSONObject(cacheMsg);
                    // The badge is read from the raw payload JSON and defaults to "0" when the key
                    // is absent. An empty string skips badging, and a non-numeric value throws
                    // NumberFormatException, which is caught below, so no notification is posted.
                    String badge = jsonObject.optString("badge","0");
                    if (!"".equals(badge)) {
                        int num = Integer.valueOf(badge);
                        builder.setNumber(num);
                        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
                        GeTuiManager.getInstance().setBadgeNum(context,num);
                        setVIVOBadge(context, num);
                    }

                    builder.setSmallIcon(GeTuiManager.img);
                    // Big text takes priority over a big picture, which takes priority over a bare
                    // large icon. Each check compares against the empty string, so a null field
                    // counts as present.
                    if (!"".equals(pushMsg.getBig_content())) {
                        builder.setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(pushMsg.getBig_content())
                        );
                    } else if (!"".equals(pushMsg.getBig_img_url())) {
                        builder.setLargeIcon(bitmap);
                        builder.setStyle(new NotificationCompat.BigPictureStyle()
                                .setBigContentTitle(pushMsg.getTitle())
                                .bigPicture(bitmap)
                                .bigLargeIcon(bitmap)
                        );
                    } else if (!"".equals(pushMsg.getImg_url())) {
                        builder.setLargeIcon(bitmap);
                    }


                    // A tap action is attached only when a receiver is set in
                    // NotificationTool.broadcast, and its class is targeted explicitly; without
                    // one, tapping the notification sends nothing.
                    if (NotificationTool.broadcast != null) {
                        Intent intent = new Intent(context, NotificationTool.broadcast.getClass());
                        intent.setAction("notification_clicked");
                        // "type" carries the notification id so GetuiBroadcast can cancel it. The
                        // same msgId is the PendingIntent request code, so different messages get
                        // separate PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras
                        // for a repeated id.
                        intent.putExtra("type", msgId);
                        intent.putExtra("MESSAGE", new String(gtTransmitMessage.getPayload()));
                        //增加个推字段
                        intent.putExtra("GT_MESSAGE_ID",gtTransmitMessage.getMessageId());
                        intent.putExtra("GT_TASK_ID",gtTransmitMessage.getTaskId());
                        PendingIntent pIntent = PendingIntent.getBroadcast(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pIntent);
                    }
                    builder.setDefaults(pushMsg.getSetting().getDefaults());
                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);

                    // Posting under msgId replaces any earlier notification with the same id.
                    if (manager != null) manager.notify(msgId, builder.build());
                } catch (Throwable throwable) {
                    // Any failure while building, including badge parsing, is printed and the
                    // notification is skipped.
                    throwable.printStackTrace();
                }
            }

        });
    }

    private void setNowNotification(){
        // Makes sure the channel named in NotificationTool.channelId exists, with badges shown,
        // before any message arrives.
        createChannel();
        // Replaces any earlier hook. It caches each incoming message for showNotify; when the
        // message's channel may show notifications and its visible setting is 0, it also sends
        // JavaScript listeners the msgId, a background flag and the raw payload.
        NotificationTool.customizeReceiveMessageData = new NotificationTool.CustomizeReceiveMessageData() {
            @Override
            public void onData(Context context, GTTransmitMessage gtTransmitMessage) {
                final PushMessageDto pushMsg = PushMessageDto.toObject(new String(gtTransmitMessage.getPayload()));
                // Cached before the visibility checks, so showNotify can find every received
                // message; for example, id 7 is stored under "7".
                transmitMessages.put(""+pushMsg.getId(),gtTransmitMessage);
                int msgId = pushMsg.getId();
                String channelId = pushMsg.getSetting().getChannelId();
                // Set before NotificationTool.showNotification is queried for the same channel id.
                PushConfig.setShowNotification4ChannelId(channelId);
                boolean backStage = SettingUtils.isApplicationInBackground(mWXSDKInstance.getContext());
                boolean showNotification = NotificationTool.showNotification(channelId);
                if (showNotification){
                    if (pushMsg.getSetting().getVisible() == 0){
                        Map<String, Object> map = new HashMap<>();
                        map.put("msgId", ""+msgId);
                        map.put("isInBackg", backStage);
                        map.put("pushMsg", new String(gtTransmitMessage.getPayload()));
                        onPushMsgListener(map);
                    }

                }
            }
        };
        GeTuiManager.getInstance().setNowNotification(new NotificationTool.NowNotification() {
            @Override
            public boolean onShowNowNotification(PushMessageDto pushMsg) {
                // This hook returns false for every message.
                return false;
            }
        });
    }

    /**
     * The effect callers rely on is creating the channel on API 26 and later, with badges shown.
     */
    private Notification createChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mWXSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(NotificationTool.channelId, PushConfig.channelName.concat(NotificationTool.channelId), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
            return new NotificationCompat.Builder(mWXSDKInstance.getContext(), NotificationTool.channelId).build();
        } else {
            return new NotificationCompat.Builder(mWXSDKInstance.getContext(), NotificationTool.channelId).build();
        }
    }

    /**
     * 根据routeParam  跳转内页
     *
     * @param json
     */
    @JSMethod
    public void nativeJumpView(String json) {
        try {
            PushMessageDto pushMsg = PushMessageDto.toObject(json);
            String routeParam = pushMsg.getRoute().getParams();
            String routeClass = pushMsg.getRoute().getAndroid_route();
            // A route starting with '.' is relative to the app package; for example, ".ui.Detail"
            // under package com.example becomes "com.example.ui.Detail".
            if (routeClass.startsWith(".")){
                routeClass = mWXSDKInstance.getContext().getPackageName().concat(routeClass);
            }
            Intent intent = new Intent(mWXSDKInstance.getContext(), Class.forName(routeClass));
            //定义json对象
            org.json.JSONObject jsonObject = new org.json.JSONObject(routeParam);
            // Each top-level param becomes a String extra, and getString also converts numbers, so
            // {"id":5} gives the extra id="5". names() is null for an empty object, so no extras
            // are added.
            JSONArray array = jsonObject.names();
            if (array != null){
                for (int i = 0; i < array.length(); i++) {
                    String key = array.getString(i);
                    String name = jsonObject.getString(key);
                    intent.putExtra(key,name);
                }
            }
            // NEW_TASK is needed because the Weex context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWXSDKInstance.getContext().startActivity(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }






    /**
     * Static entry point used by GetuiBroadcast on a tap. It brings the app to the front, then
     * wraps the payload as {"params": message} for every call-status listener; a
     * ClassNotFoundException from toFront still lets the listeners be notified.
     */
    public static void callBack(String message,Context context) {
        try {
            SettingUtils.toFront(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        object.put("params", message);
        onCallStatusListener(object);
    }

    @JSMethod
    public void setPushMsgListener(JSCallback jsCallback){
        if (onPushMsgListeners != null){
            onPushMsgListeners.put(mWXSDKInstance.getInstanceId(),jsCallback);
        }
    }


    /**
     * 注册回调，通知被点击时回传消息内容
     * @param jsCallback
     */
    @JSMethod
    public void onCallStatusListener(JSCallback jsCallback) {
        if (onCallStatusListeners != null) {
            onCallStatusListeners.put(mWXSDKInstance.getInstanceId(), jsCallback);
        }
    }

    /**
     * invokeAndKeepAlive keeps each callback usable for later messages. Returns true when at least
     * one callback is invoked; otherwise it logs and returns false.
     */
    public static boolean onPushMsgListener(Map<String, Object> map) {
        if (onPushMsgListeners != null && onPushMsgListeners.size() > 0) {
            for (JSCallback jsCallback : onPushMsgListeners.values()) {
                jsCallback.invokeAndKeepAlive(map);
            }
            return true;
        }
        WXLogUtils.e(TAG, "onPushMsgListeners is null");
        return false;
    }

    /**
     *
     * @return 是否有回调被通知
     */
    public static boolean onCallStatusListener(JSONObject jsonObject) {
        // Returns true when at least one callback is invoked; otherwise it logs and returns false.
        if (onCallStatusListeners != null && onCallStatusListeners.size() > 0) {
            for (JSCallback jsCallback : onCallStatusListeners.values()) {
                jsCallback.invokeAndKeepAlive(jsonObject);
            }
            return true;
        }
        WXLogUtils.e(TAG, "onCallStatusListener is null");
        return false;
    }

    /**
     * Only bindUid reads this value, so it takes effect only if set before bindUid is called.
     */
    public static void setAppIcon(int icon) {
        app_icon = icon;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Clears the room id and this instance's callbacks; push is turned off only when no
        // instance has any listener left in either map.
        setRoomUserId("");
        Log.i(TAG, "onActivityDestroy:: " + mWXSDKInstance.getInstanceId());
        if (onCallStatusListeners != null){
            onCallStatusListeners.remove(mWXSDKInstance.getInstanceId());
        }
        onPushMsgListeners.remove(mWXSDKInstance.getInstanceId());
        if (onCallStatusListeners.size() == 0 && onPushMsgListeners.size() == 0){
            openGetui(false);
        }
    }

    public void setVIVOBadge(Context context,int badgeNum){
        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        // getLaunchIntentForPackage returns null for an app without a launcher activity, and this
        // line then throws a NullPointerException.
        String launcherClassName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
        intent.putExtra("className", launcherClassName);
        intent.putExtra("notificationNum", badgeNum);
        intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);//这个flag必须带，否则接收不到广播。这个flag是用于第三方应用去唤醒设置中的接收第三方应用小圆点通知的广播接收者的。
        context.sendBroadcast(intent);
    }

    @JSMethod
    public void setBadge(int num){
        // Uses the same two badge paths as showNotify: GeTuiManager's counter plus the launcher
        // broadcast.
        GeTuiManager.getInstance().setBadgeNum(mWXSDKInstance.getContext(),num);
        setVIVOBadge(mWXSDKInstance.getContext(),num);
    }
}
