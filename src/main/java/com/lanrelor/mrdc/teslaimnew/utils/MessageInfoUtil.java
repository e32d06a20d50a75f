package com.lanrelor.mrdc.teslaimnew.utils;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 把 js 传来的消息内容构建成待发送的 V2TIMMessage。键名与 TeslaIMMessage 一致：
 * messageType（Text / Image / Sound / Custom）、messageContent（文本或自定义数据）、desc、ext、
 * teslaImImageMessage.path、teslaImSoundMessage.path / duration。
 */
public class MessageInfoUtil {

    /**
     * 无法构建时（类型未知、内容缺失、文件不存在）返回 null。
     */
    public static V2TIMMessage buildMessage(JSONObject json, Context context) {
        String messageType = json.getString("messageType");
        String content = json.getString("messageContent");
        if (TIMElemType.Text.name().equals(messageType)) {
            // Empty text is rejected as well as missing text.
            return content == null || content.isEmpty() ? null : V2TIMManager.getMessageManager().createTextMessage(content);
        } else if (TIMElemType.Custom.name().equals(messageType)) {
            if (content == null) return null;
            String ext = json.getString("ext");
            // Content and ext become bytes in the platform charset, which is UTF-8 on Android. A
            // missing desc is passed as null.
            return V2TIMManager.getMessageManager().createCustomMessage(content.getBytes(), json.getString("desc"),
                    ext == null ? null : ext.getBytes());
        } else if (TIMElemType.Image.name().equals(messageType)) {
            JSONObject image = json.getJSONObject("teslaImImageMessage");
            if (image == null) return null;
            return V2TIMManager.getMessageManager().createImageMessage(getFilePath(image.getString("path")));
        } else if (TIMElemType.Sound.name().equals(messageType)) {
            JSONObject sound = json.getJSONObject("teslaImSoundMessage");
            if (sound == null) return null;
            return V2TIMManager.getMessageManager().createSoundMessage(getFilePath(sound.getString("path")),
                    sound.getIntValue("duration"));
        }
        return null;
    }

    /**
     * TeslaIMMessage 给出的本地路径带 file:// 前缀，SDK 需要文件路径。
     */
    private static String getFilePath(String path) {
        return path != null && path.startsWith("file://") ? Uri.parse(path).getPath() : path;
    }
}
