/*
 * Handles taps and dismissals of the push notifications that GetuiModule.showNotify posts, whose
 * click intents carry the extras read here. It first cancels the notification whose id arrived in
 * the "type" extra. For a click it reports click feedback to the push SDK and hands the payload to
 * GetuiModule.callBack, which forwards it to JavaScript. A cancellation only shows a toast.
 */
package com.lanrelor.getui_push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.lanrelor.zjcommon.util.push.boradcast.NotificationBroadcastReceiver;
import cn.lanrelor.zjcommon.util.push.tools.PushConfig;

import com.igexin.sdk.PushManager;

public class GetuiBroadcast extends NotificationBroadcastReceiver {

    public String TAG = "GetuiBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // -1 marks a missing extra; otherwise the value is the msgId that showNotify passed to
        // notify, so cancel removes that exact notification.
        int type = intent.getIntExtra("type",-1);
        if (type != -1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(type);
            }
        }
        if ("notification_clicked".equals(action)){
            String messageId = intent.getStringExtra("GT_MESSAGE_ID");
            String taskId = intent.getStringExtra("GT_TASK_ID");
            // Task and message ids come from the GT_ extras attached in showNotify.
            PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, PushConfig.GT_MESSAGE_CLICK);
            GetuiModule.callBack(intent.getStringExtra("MESSAGE"),context);
        }
        if ("notification_cancelled".equals(action)){
            Toast.makeText(context,"cancelled",Toast.LENGTH_LONG).show();
        }
    }


}
