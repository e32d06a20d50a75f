/*
 * Wraps the push SDK's PushManager in a lazily created singleton whose setters write static fields
 * of PushConfig, NotificationTool and this class, so the configuration is global and shared with
 * the notification path. Most setters return the instance, so calls can be chained after
 * initialize. NotificationTool reads these fields when a message arrives, so the icon, receiver,
 * app info and filters should be set before pushes come in. Binding forwards to NetManager, which
 * signs the request with the stored app id and secret.
 */
package cn.lanrelor.zjcommon.util.push.manager;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import cn.lanrelor.zjcommon.util.push.boradcast.NotificationBroadcastReceiver;
import cn.lanrelor.zjcommon.util.push.net.NetManager;
import cn.lanrelor.zjcommon.util.push.tools.NotificationTool;
import cn.lanrelor.zjcommon.util.push.tools.PushConfig;

import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

public class GeTuiManager {

    /**
     * Marked volatile so that a thread seeing a non-null reference also sees the fully constructed
     * object under the double-checked locking below.
     */
    private static volatile GeTuiManager instance;

    private GeTuiManager() {}

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static GeTuiManager getInstance() {
        if (instance == null) {
            synchronized (GeTuiManager.class) {
                if (instance == null) {
                    instance = new GeTuiManager();
                }
            }
        }
        return instance;
    }

    /****************************  个推 ******************************/

    /**
     * 初始化个推
     * @param context Application
     * @return GeTuiManager
     */
    public GeTuiManager initialize(Context context) {
        // Returns the singleton, so the configuration setters can be chained onto this call.
        PushManager.getInstance().initialize(context);
        return instance;
    }

    public interface GeTuiDebugLoggerCallBack {
        void callBack(String msg);
    }

    /**
     * 一般在初始化后调用 以方便调试
     * @param isDebug 是否开启个推调试日志
     * @param context Context
     * @param callBack GeTuiDebugLoggerCallBack
     * @return GeTuiManager
     */
    public GeTuiManager setDebugLogger(boolean isDebug, Context context, final GeTuiDebugLoggerCallBack callBack) {
        // When isDebug is false, no logger is registered at all. When it is true, callBack must be
        // non-null, because each SDK log line is forwarded to it.
        if (isDebug) {
            PushManager.getInstance().setDebugLogger(context, new IUserLoggerInterface() {
                @Override
                public void log(String msg) {
                    callBack.callBack(msg);
                }
            });
        }
        return instance;
    }

    /**
     * Static so NotificationTool can read it as the small icon of each notification it builds. It
     * stays 0 until setIcon runs.
     */
    public static int img;

    /**
     * 设置通知栏icon
     * @param whiteId 通知栏小图标
     * @return
     */
    public GeTuiManager setIcon(@DrawableRes int whiteId){
        img = whiteId;
        return instance;
    }

    /**
     * 设置广播接收者
     * @param broadcast
     * @return
     */
    public GeTuiManager setBroadcast(@NonNull NotificationBroadcastReceiver broadcast){
        // Only the receiver's class is used later, because NotificationTool builds the click
        // intent from broadcast.getClass().
        NotificationTool.broadcast = broadcast;
        return instance;
    }

    /**
     * 设置AppID/secret/ChannelName
     * @param appid
     * @param secret
     * @param channelName
     * @return
     */
    public GeTuiManager setAppInfo(@NonNull String appid, @NonNull String secret, @NonNull String channelName){
        // AESConfig and NetManager read these at request time as the app id and the encryption
        // key, and NotificationTool reads them for channel names. Changes therefore apply to the
        // next bind or notification.
        PushConfig.appid = appid;
        PushConfig.secret = secret;
        PushConfig.channelName = channelName;
        return instance;
    }

    /**
     * 是否开启通知
     * @return
     */
    public GeTuiManager setShowNotification(boolean isShowNotification) {
        // Global switch. When it is false, NotificationTool.showNotification returns false for
        // every channel, whatever the per-channel map holds.
        PushConfig.isShowNotification = isShowNotification;
        return instance;
    }

    /**
     * 动态更新对应id的通知是否开启
     * @param channelId
     * @return
     */
    public GeTuiManager updateShowNotification(String channelId, boolean isShowNotification) {
        // Per-channel override. Once the map holds any entry, lookups decide per channel, and
        // false here suppresses that channel while the global switch is on.
        PushConfig.showNotification4ChannelId.put(channelId, isShowNotification);
        return instance;
    }

    /**
     * Returns the map object held in PushConfig itself, so edits to it change notification
     * filtering directly.
     */
    public HashMap<String, Boolean> showNotification4ChannelId() {
        return PushConfig.showNotification4ChannelId;
    }

    /**
     * 设置当前是否显示通知的判断回调
     * @param nowNotification
     */
    public void setNowNotification(NotificationTool.NowNotification nowNotification) {
        // Consulted after the channel switches. Returning false from it drops the notification for
        // the current message.
        NotificationTool.nowNotification = nowNotification;
    }

    /**
     * 当前通知Compat.Builder回调方法,高级可用
     * @param nowNotificationCompatBuilder
     */
    public void setNowNotificationCompatBuilder(NotificationTool.NowNotificationCompatBuilder nowNotificationCompatBuilder) {
        // Called with the fully configured builder just before posting, so changes made there
        // override what NotificationTool set.
        NotificationTool.nowNotificationCompatBuilder = nowNotificationCompatBuilder;
    }

    /**
     * 设置域名
     * @param baseUrl
     * @return
     */
    public GeTuiManager setBaseUrl(@NonNull String baseUrl) {
        // An empty string is ignored and the previous base address stays. The bind path is
        // appended to this value.
        if (!"".equals(baseUrl)) {
            PushConfig.pushUrl = baseUrl;
        }
        return instance;
    }

    /**
     * 打开通知栏设置
     */
    public GeTuiManager showChannelView(Context context, String channelId){
        NotificationTool.showChannelView(context, channelId);
        return instance;
    }

    /**
     * 绑定消息通道以及用户id
     * @param uid
     * @param cid
     * @param callBack
     */
    public void bindUid(String uid, String cid, NetManager.ResponseCallBack callBack) {
        // The third argument tags the binding with the provider name from PushConfig. The callback
        // is invoked on NetManager's worker thread, not on the caller's thread.
        NetManager.bindUid(uid, cid, PushConfig.PUSH_NAME_GE_TUI, callBack);
    }

    public void bindUid(String uid, Context context, NetManager.ResponseCallBack callBack) {
        // Uses the client id the SDK currently reports for this device.
        bindUid(uid, PushManager.getInstance().getClientid(context), callBack);
    }

    /**
     * 设置华为角标
     * @param context Context
     * @param count 一般设置为消息个数(出现在图标右上角)
     * @return
     */
    public GeTuiManager setHwBadgeNum(Context context, int count){
        PushManager.getInstance().setHwBadgeNum(context, count);
        return instance;
    }

    /**
     * Sets the badge through each of the three vendor-specific SDK calls. NotificationTool calls
     * this when a message carries badge_num.
     */
    public GeTuiManager setBadgeNum(Context context, int count){
        /** 华为 */
        PushManager.getInstance().setHwBadgeNum(context, count);
        /** oppo */
        PushManager.getInstance().setOPPOBadgeNum(count);
        /** vivo */
        PushManager.getInstance().setVivoAppBadgeNum(count);
        return instance;
    }

    public String getCid(Context context){
        return PushManager.getInstance().getClientid(context);
    }

    /**
     * Holds the channel id of the most recently received message, or the default until one
     * arrives.
     */
    public String getChannelId(){
        return NotificationTool.channelId;
    }
}
