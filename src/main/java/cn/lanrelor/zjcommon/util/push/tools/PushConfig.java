/*
 * Holds the shared, mutable configuration read across the push code: the provider name and receipt
 * ids, the app credentials used for signing, the notification switches and channel name, and the
 * bind endpoint. Every field is static, so GeTuiManager's setters change them for all later
 * requests and notifications.
 */
package cn.lanrelor.zjcommon.util.push.tools;

import android.support.annotation.NonNull;

import java.util.HashMap;

public class PushConfig {

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++++ S 常量字段 ++++++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    public static final String PUSH_NAME_GE_TUI = "个推";
    /**
     * Action ids passed to the SDK's feedback call. NotificationTool sends GT_MESSAGE_SHOW when it
     * displays a message.
     */
    public static final int GT_MESSAGE_CLICK = 90001;
    public static final int GT_MESSAGE_SHOW = 90002;
    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++++ E 常量字段 ++++++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++ S 应用信息 +++++++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    public static String appid = "YOUR_APP_ID";
    /**
     * AESConfig uses this value's bytes as the AES key, so its length must be 16, 24 or 32 bytes.
     */
    public static String secret = "YOUR_APP_SECRET";

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++ E 应用信息 +++++++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/


    /**
     * 是否显示通知栏
     */
    public static Boolean isShowNotification = true;

    /**
     * 接收不同渠道通知，是否显示通知 8.0
     */
    public static HashMap<String, Boolean> showNotification4ChannelId = new HashMap<>(12);

    /**
     *  渠道未记录时默认显示通知
     */
    public static void setShowNotification4ChannelId(@NonNull String channelId) {
        // Adds a channel as enabled only if it is absent, so an earlier false from
        // updateShowNotification survives. For example, a channel set to false stays false when
        // its next message arrives.
        if (!showNotification4ChannelId.containsKey(channelId)) {
            showNotification4ChannelId.put(channelId, true);
        }
    }

    /**
     * 通知栏渠道名字
     */
    public static String channelName = "AppPush";

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++ S 接口域名 +++++++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    public static String pushUrl = "http://push-api.example";
    /**
     * Appended directly to pushUrl, so pushUrl should not end with a slash.
     */
    public static String apiBindUid = "/uid";
    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    ++++++++++++++++++++++ E 接口域名 +++++++++++++++++++++++++++++++++++++++++++
    +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/

}
