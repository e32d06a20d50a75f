/*
 * A broadcast receiver whose onReceive ignores every intent, so any handling of notification
 * clicks or dismissals must come from a subclass that overrides it.
 */
package cn.lanrelor.zjcommon.util.push.boradcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知栏点击/取消的广播接收者，应用继承后通过 GeTuiManager.setBroadcast 设置，
 * 由通知的 PendingIntent 显式发送（action: notification_clicked / notification_cancelled）
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
