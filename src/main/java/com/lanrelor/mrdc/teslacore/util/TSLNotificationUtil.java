/*
 * Posts local notifications that open the app's launch activity when tapped. showNotification
 * first makes sure the channel exists on API 26 and above, then builds the notification on that
 * channel. It falls back to the system default app icon when the application declares none, and
 * attaches a launch PendingIntent only when the package has a launcher entry. The notification id
 * is also the PendingIntent request code, so each id gets its own pending intent.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 通知工具类：通知渠道与本地通知
 */
public class TSLNotificationUtil {

    public static final String CHANNEL_ID = "tsl_notification";
    public static final String CHANNEL_NAME = "消息通知";

    /**
     * 创建通知渠道（API 26及以上）
     * @param context 上下文
     */
    public static void createNotificationChannel(Context context) {
        // Channels exist only from Android 8.0, so below that there is nothing to create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not reset its importance, so calling
            // this before every notification keeps any change the user made.
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 显示本地通知，点击打开应用
     * @param context 上下文
     * @param id 通知id
     * @param title 标题
     * @param content 内容
     */
    public static void showNotification(Context context, int id, String title, String content) {
        createNotificationChannel(context);
        // An icon of 0 means the manifest gives the application no icon, and a notification needs
        // a valid small icon resource.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Using the notification id as request code keeps the intents of different ids apart,
            // and FLAG_UPDATE_CURRENT refreshes the one already held for the same id.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id that is still shown replaces that notification instead of
        // adding a second one.
        manager.notify(id, builder.build());
    }
}
