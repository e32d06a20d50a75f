/*
 * Maps Weex accessibility role keys to Chinese spoken names through a fixed table built once in a
 * static block.
 */
package com.lanrelor.mrdc.teslacore.adapter;

import com.taobao.weex.adapter.IWXAccessibilityRoleAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 缺省的可访问性适配器：把组件的 role 转成读屏时朗读的中文名称，未知的 role 原样返回
 */
public class DefaultAccessibilityRoleAdapter implements IWXAccessibilityRoleAdapter {

    private static final Map<String, String> ROLES = new HashMap<>();

    static {
        ROLES.put("button", "按钮");
        ROLES.put("link", "链接");
        ROLES.put("img", "图片");
        ROLES.put("image", "图片");
        ROLES.put("search", "搜索框");
        ROLES.put("header", "标题");
        ROLES.put("tab", "标签");
        ROLES.put("checkbox", "复选框");
        ROLES.put("switch", "开关");
        ROLES.put("text", "文本");
    }

    @Override
    public String getRole(String key) {
        String role = ROLES.get(key);
        // Unknown keys, and null, come back unchanged, so a screen reader still has something to
        // read.
        return role != null ? role : key;
    }
}
