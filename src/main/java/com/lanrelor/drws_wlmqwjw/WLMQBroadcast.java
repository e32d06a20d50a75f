/*
 * Receives push-notification broadcasts after the base receiver has handled them. It first cancels
 * the notification whose id arrives in the "type" extra. On a click it reports click feedback to
 * the push SDK with the task and message ids, then passes the "MESSAGE" extra to
 * GetuiModuleWLMQ.callBack. On a cancel it shows a toast.
 */
package com.lanrelor.drws_wlmqwjw;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.lanrelor.zjcommon.util.push.boradcast.NotificationBroadcastReceiver;
import cn.lanrelor.zjcommon.util.push.tools.PushConfig;

import com.igexin.sdk.PushManager;
import com.lanrelor.getui_push.GetuiModuleWLMQ;

public class WLMQBroadcast extends NotificationBroadcastReceiver {
    public String TAG = "GetuiBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // -1 is the default that means no id was sent; any other value, including 0, is cancelled.
        int type = intent.getIntExtra("type", -1);
        if (type != -1) {
            // 取消特定 ID 的通知
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(type);
        }

        if ("notification_clicked".equals(action)) {
            String messageId = intent.getStringExtra("GT_MESSAGE_ID");
            String taskId = intent.getStringExtra("GT_TASK_ID");
            // Click feedback is sent before the message is handed to the module callback.
            PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, PushConfig.GT_MESSAGE_CLICK);
            GetuiModuleWLMQ.callBack(intent.getStringExtra("MESSAGE"), context);
        }

        if ("notification_cancelled".equals(action)) {
            Toast.makeText(context, "cancelled", Toast.LENGTH_LONG).show();
        }
    }
}
