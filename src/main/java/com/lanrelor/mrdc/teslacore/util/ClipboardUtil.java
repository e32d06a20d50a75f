/*
 * Writes plain text to the primary clip and reads it back as a one-entry map under the key text.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 剪贴板工具类
 */
public class ClipboardUtil {

    /**
     * 设置剪贴板数据
     * @param context 上下文
     * @param label 标签
     * @param text 文本
     */
    public static void setString(Context context, String label, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip with one plain-text item carrying the given label.
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * 获取剪贴板数据
     * @param context 上下文
     * @return {text: 剪贴板文本，无数据时为""}
     */
    public static Map<String, String> getString(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = "";
        ClipData clip = cm.getPrimaryClip();
        // Only the first item is read; coerceToText also turns URI or intent items into text.
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence s = clip.getItemAt(0).coerceToText(context);
            if (s != null) {
                text = s.toString();
            }
        }
        // The result always holds text, so callers need no null check.
        Map<String, String> map = new HashMap<>();
        map.put("text", text);
        return map;
    }
}
