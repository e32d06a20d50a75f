/*
 * Receives the push SDK's callbacks, and only pass-through messages are acted on. Each one is
 * first shown as a notification through NotificationTool, then handed to the optional custom data
 * hook. The other callbacks are left empty.
 */
package cn.lanrelor.zjcommon.util.push.service;

import android.content.Context;

import cn.lanrelor.zjcommon.util.push.tools.NotificationTool;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        try {
            // A payload that is not valid JSON throws here and skips the custom hook as well. A
            // notification suppressed by the switches returns normally, so the hook still runs.
            NotificationTool.notifyNotification(context, gtTransmitMessage);

            if (NotificationTool.customizeReceiveMessageData != null) {
                NotificationTool.customizeReceiveMessageData.onData(context, gtTransmitMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveClientId(Context context, String s) {

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

}
