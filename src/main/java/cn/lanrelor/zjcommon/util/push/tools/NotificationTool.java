/*
 * Turns a pass-through push message into a system notification. notifyNotification parses the
 * payload and records its id and channel in static fields. It then checks the global switch, the
 * per-channel map in PushConfig and an optional app gate, loads an image asynchronously, and
 * builds and posts the notification in the image callback. Static hooks let the app veto a
 * notification, adjust the builder, receive raw messages and handle clicks through a receiver
 * class. Helper methods open the system notification settings and query notification state.
 */
package cn.lanrelor.zjcommon.util.push.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.lanrelor.zjcommon.util.push.boradcast.NotificationBroadcastReceiver;
import cn.lanrelor.zjcommon.util.push.entity.PushMessageDto;
import cn.lanrelor.zjcommon.util.push.manager.GeTuiManager;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;

public class NotificationTool {

    /**
     * Every incoming message overwrites both fields, so they hold the last message's values, with
     * these defaults before the first message.
     */
    public static int msgId = 1000;
    public static String channelId = "lanrelor_push";

    public static void notifyNotification(final Context context, final GTTransmitMessage msg) throws JSONException {
        /** 拿到推送的消息的对象 */
        final PushMessageDto pushMsg = PushMessageDto.toObject(new String(msg.getPayload()));
        msgId = pushMsg.getId();
        channelId = pushMsg.getSetting().getChannelId();
        // Registers an unseen channel as enabled, so the lookup in showNotification finds an entry
        // once the map is non-empty.
        PushConfig.setShowNotification4ChannelId(channelId);
        if (!showNotification(channelId)) return;

        /** 是否可以显示通知 */
        if (nowNotification != null && !nowNotification.onShowNowNotification(pushMsg)) return;

        /** 仅当 visible 为 0 时显示通知 */
        if (pushMsg.getSetting().getVisible() == 0) {
            /** 图片加载完成前可能又来了新消息，回调中使用本条消息的 id 和渠道 */
            final int notifyId = msgId;
            final String notifyChannelId = channelId;
            // Prefers the big image URL and falls back to the small one when it is empty or
            // missing. For example, big "" with small "a.png" loads "a.png".
            String img_url = pushMsg.getBig_img_url();
            if (img_url == null || "".equals(img_url)) {
                img_url = pushMsg.getImg_url();
            }
            BitmapTool.getImage(img_url, new BitmapTool.ImageCallBack() {
                @Override
                public void getBitmap(Bitmap bitmap) {
                    try {
                        /** 1. 上报消息展示回执 */
                        PushManager.getInstance().sendFeedbackMessage(context, msg.getTaskId(), msg.getMessageId(), PushConfig.GT_MESSAGE_SHOW);
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder;
                        /** 2. 创建通知栏 */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The display name is channelName followed by the channel id, e.g.
                            // "AppPush" and "order" give "AppPushorder".
                            NotificationChannel channel = new NotificationChannel(
                                    notifyChannelId,
                                    PushConfig.channelName.concat(notifyChannelId),
                                    NotificationManager.IMPORTANCE_DEFAULT);
                            manager.createNotificationChannel(channel);
                            builder = new NotificationCompat.Builder(context, notifyChannelId);
                        } else {
                            // Android versions before 8 have no channels, so priority controls how
                            // prominently the notification appears.
                            builder = new NotificationCompat.Builder(context);
                            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        }
                        builder.setTicker(pushMsg.getTitle());
                        builder.setContentTitle(pushMsg.getTitle());
                        builder.setContentText(pushMsg.getContent());
                        /** 设置角标 */
                        String badge_num = pushMsg.getOtherObj("badge_num");
                        // A non-numeric badge_num makes Integer.valueOf throw, and the catch below
                        // then skips posting this notification.
                        if (!"".equals(badge_num)) {
                            int badgeNum = Integer.valueOf(badge_num);
                            builder.setNumber(badgeNum);
                            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
                            GeTuiManager.getInstance().setBadgeNum(context, badgeNum);
                        }
                        builder.setAutoCancel(true);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setSmallIcon(GeTuiManager.img);

                        // Big text wins over everything. Otherwise a big image URL gives the
                        // big-picture style, and a small image URL alone only sets the large icon.
                        if (!"".equals(pushMsg.getBig_content())) {/** 优先显示大文本 */
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushMsg.getBig_content()));
                        } else {
                            if (!"".equals(pushMsg.getBig_img_url())) {
                                builder.setLargeIcon(bitmap);/** 右侧显示大图标 */
                                builder.setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(pushMsg.getTitle()).bigPicture(bitmap).bigLargeIcon(bitmap));
                            } else if (!"".equals(pushMsg.getImg_url())) {
                                builder.setLargeIcon(bitmap);/** 右侧显示大图标 */
                            }
                        }

                        /** 3. 设置通知点击回调 */
                        if (broadcast != null) {
                            // Only the configured receiver's class is used, so the intent is
                            // addressed to that receiver class in this app.
                            Intent clickIntent = new Intent(context, broadcast.getClass());
                            clickIntent.setAction("notification_clicked");
                            clickIntent.putExtra("type", notifyId);
                            /** 携带原始消息及个推回执所需的 id */
                            clickIntent.putExtra("MESSAGE", new String(msg.getPayload()));
                            clickIntent.putExtra("GT_MESSAGE_ID", msg.getMessageId());
                            clickIntent.putExtra("GT_TASK_ID", msg.getTaskId());
                            // notifyId is the request code, so messages with different ids keep
                            // separate pending intents. A repeated id reuses one, and
                            // FLAG_UPDATE_CURRENT replaces its extras with the newest message's.
                            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, notifyId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(contentPendingIntent);
                        }

                        // Sound, vibration and light defaults come straight from the message's
                        // settings.
                        builder.setDefaults(pushMsg.getSetting().getDefaults());
                        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                        // This hook runs last, so the app can override anything set above. notify
                        // then posts under notifyId, replacing any shown notification with the
                        // same id.
                        if (nowNotificationCompatBuilder != null) {
                            nowNotificationCompatBuilder.onNowCompatBuilder(pushMsg, builder);
                        }

                        /** 4. 发送通知 */
                        if (manager != null) manager.notify(notifyId, builder.build());
                    } catch (Throwable e) {
                        // A failure while building or posting is only logged, and that message
                        // shows no notification.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++ S 关于通知方面 +++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/

    /**
     * 通过渠道Id 获取是否开启通知
     * @param channelId
     * @return
     */
    public static Boolean showNotification(@NonNull String channelId) {
        // Returns false whenever the global switch is off. With it on, an empty map allows every
        // channel and a non-empty map decides per channel. The channel must already be in a
        // non-empty map, which notifyNotification ensures by registering it first.
        Boolean canShow = false;
        if (PushConfig.isShowNotification) {/** 只有在开启通知时根据渠道Id判断才有效 */
            if (PushConfig.showNotification4ChannelId.size() > 0) {
                canShow = PushConfig.showNotification4ChannelId.get(channelId).booleanValue();
            } else {/** 如果是空的,直接显示默认通知 */
                canShow = true;
            }
        }
        return canShow;
    }

    /**
     * 当前是否可显示通知
     */
    public static NowNotification nowNotification;
    /**
     * App gate checked per message after the channel switches. Returning false skips that
     * message's notification.
     */
    public interface NowNotification {
        /** 当前是否可显示通知 */
        boolean onShowNowNotification(PushMessageDto pushMessage);
    }

    /**
     * 当前通知Compat.Builder回调方法,高级可用
     */
    public static NowNotificationCompatBuilder nowNotificationCompatBuilder;
    /**
     * Builder hook that receives the message and the configured builder just before posting, after
     * all built-in settings.
     */
    public interface NowNotificationCompatBuilder {
        /** 当前通知Compat.Builder回调方法,高级可用 */
        void onNowCompatBuilder(PushMessageDto pushMessage, NotificationCompat.Builder builder);
    }

    /***
     * 应用的通知总开关是否开启
     *
     * @param context Notification所属应用的上下文
     * @return
     */
    private boolean isAppNotificationEnabled(Context context) {
        // Returns false both when notifications are disabled and when the check itself throws.
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * 打开通知设置页面
     */
    public static void showChannelView(Context context, String channelId) {
        Intent intent = new Intent();
        // Picks the most specific settings screen the OS version supports. It opens the channel's
        // own page on Android 8 and later, the app's notification page on 5.0 to 7.1, and the app
        // details page below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }

    /**
     * 通过渠道Id 判断通知重要性是否高于默认级别
     * @param context
     * @param channelId
     * @return
     */
    public  boolean isAppChannelNotificationImportanceEnabled(Context context, String channelId) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Starts at IMPORTANCE_NONE. On Android 8 and later the channel's importance replaces
            // it, otherwise the app-wide importance from the compat library does.
            int compat = NotificationManagerCompat.IMPORTANCE_NONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                compat = notificationChannel.getImportance();
            } else {
                compat = NotificationManagerCompat.from(context).getImportance();
            }
            // Only importance above the default level counts, e.g. HIGH passes and DEFAULT does
            // not. A channel not yet created yields null, and the resulting exception returns
            // false.
            return compat > NotificationManager.IMPORTANCE_DEFAULT;
        } catch (Exception e) {
            return false;
        }
    }
    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++ E 关于通知方面 +++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++ S 个推回调 +++++++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    public static CustomizeReceiveMessageData customizeReceiveMessageData;
    /**
     * Receives every pass-through message after the built-in notification handling in
     * GeTuiIntentService.
     */
    public interface CustomizeReceiveMessageData {
        void onData(Context context, GTTransmitMessage message);
    }
    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++ E 个推回调 +++++++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    public static NotificationBroadcastReceiver broadcast;

}
