/*
 * Bridges the push module to the push SDK's GeTuiManager and PushManager. register initialises the
 * SDK when no client id exists and turns push on, and getToken reports that id. Tags and account
 * aliases are applied through PushManager, and local notifications go to TSLNotificationUtil. Each
 * operation answers through TSLModuleAdapterCallBack with a "name:ok" or "name:fail …" string, or
 * with a map carrying an errMsg entry. After each successful tag update, the tag set is saved in
 * SharedPreferences. deleteTag builds its new set by removing names from that saved copy and sends
 * the whole result.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPushAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.TSLNotificationUtil;
import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import cn.lanrelor.zjcommon.util.push.manager.GeTuiManager;

/**
 * 推送适配器：基于个推（GeTuiManager / PushManager）。token 为个推 clientid，account 为别名。
 */
public class TSLPushAdapterIml implements TSLPushAdapterInterface {

    /** getPushSdkTypeSync：个推 */
    public static final int PUSH_SDK_GETUI = 1;

    /**
     * This is the SharedPreferences file that holds the last tag set the SDK accepted, under the
     * key "tags".
     */
    private static final String PREFS = "tsl_push";
    /**
     * The counter is static, so every instance shares it. incrementAndGet hands out ids from 2001
     * upward, and each distinct id keeps a new notification from replacing an earlier one.
     */
    private static final AtomicInteger notificationId = new AtomicInteger(2000);

    /**
     * 未初始化时先初始化个推，再打开推送；结果为 {token}
     */
    @Override
    public void register(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack) {
        Context context = instance.getContext();
        // A null client id is taken to mean the SDK is not initialised yet; when an id already
        // exists, initialisation is skipped.
        if (GeTuiManager.getInstance().getCid(context) == null) {
            GeTuiManager.getInstance().initialize(context);
        }
        PushManager.getInstance().turnOnPush(context);
        Map<String, Object> result = new HashMap<>();
        result.put("token", GeTuiManager.getInstance().getCid(context));
        result.put("errMsg", "register:ok");
        callBack.success(result);
    }

    @Override
    public void unregister(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack) {
        PushManager.getInstance().turnOffPush(instance.getContext());
        callBack.success("unregister:ok");
    }

    @Override
    public void getToken(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack) {
        String token = getTokenSync(instance);
        // getTokenSync turns a null id into "", so this single emptiness check covers both cases.
        if (TextUtils.isEmpty(token)) {
            callBack.error("getToken:fail not registered");
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("token", token);
        result.put("errMsg", "getToken:ok");
        callBack.success(result);
    }

    @Override
    public String getTokenSync(WXSDKInstance instance) {
        String cid = GeTuiManager.getInstance().getCid(instance.getContext());
        // Returns "" instead of null, so callers can rely on a non-null string.
        return cid == null ? "" : cid;
    }

    /**
     * options: tags[]，替换当前标签
     */
    @Override
    public void setTag(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack) {
        JSONArray tags = options.getJSONArray("tags");
        if (tags == null) {
            callBack.error("setTag:fail missing parameter tags");
            return;
        }
        // Duplicates collapse in the set, so tags ["a","b","a"] sends two tags, and an empty array
        // sends an empty tag array.
        applyTags(instance.getContext(), new HashSet<>(tags.toJavaList(String.class)), "setTag", callBack);
    }

    /**
     * options: tags[]，从当前标签中删除
     */
    @Override
    public void deleteTag(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack) {
        JSONArray tags = options.getJSONArray("tags");
        if (tags == null) {
            callBack.error("deleteTag:fail missing parameter tags");
            return;
        }
        // A copy of the saved set is taken, because Android's getStringSet result must not be
        // modified. Names that are not present are ignored, so saved {a,b,c} minus [b,x] sends
        // {a,c}.
        Set<String> current = new HashSet<>(prefs(instance.getContext()).getStringSet("tags", new HashSet<String>()));
        current.removeAll(tags.toJavaList(String.class));
        applyTags(instance.getContext(), current, "deleteTag", callBack);
    }

    /**
     * options: account，绑定为个推别名
     */
    @Override
    public void bindAccount(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack) {
        String account = options.getString("account");
        if (TextUtils.isEmpty(account)) {
            callBack.error("bindAccount:fail missing parameter account");
            return;
        }
        // The outcome depends only on bindAlias's boolean return value.
        if (PushManager.getInstance().bindAlias(instance.getContext(), account)) {
            callBack.success("bindAccount:ok");
        } else {
            callBack.error("bindAccount:fail");
        }
    }

    @Override
    public void deleteAccount(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack) {
        String account = options.getString("account");
        if (TextUtils.isEmpty(account)) {
            callBack.error("deleteAccount:fail missing parameter account");
            return;
        }
        if (PushManager.getInstance().unBindAlias(instance.getContext(), account, true)) {
            callBack.success("deleteAccount:ok");
        } else {
            callBack.error("deleteAccount:fail");
        }
    }

    /**
     * options: title, content
     */
    @Override
    public void showLocalNotification(WXSDKInstance instance, JSONObject options, TSLModuleAdapterCallBack callBack) {
        String title = options.getString("title");
        String content = options.getString("content");
        // The call fails only when both title and content are empty; either one alone, even with
        // the other null, is passed on.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            callBack.error("showLocalNotification:fail missing parameter title or content");
            return;
        }
        TSLNotificationUtil.showNotification(instance.getContext(), notificationId.incrementAndGet(), title, content);
        callBack.success("showLocalNotification:ok");
    }

    @Override
    public int getPushSdkTypeSync(WXSDKInstance instance) {
        return PUSH_SDK_GETUI;
    }

    private void applyTags(Context context, Set<String> names, String method, TSLModuleAdapterCallBack callBack) {
        // The Tag array is sized from the set, so each distinct name fills exactly one slot.
        Tag[] tags = new Tag[names.size()];
        int i = 0;
        for (String name : names) {
            tags[i] = new Tag();
            tags[i++].setName(name);
        }
        // The current time in milliseconds is passed as the third argument as a string. Any
        // nonzero return code is a failure and is reported as "setTag:fail code N" or
        // "deleteTag:fail code N".
        int code = PushManager.getInstance().setTag(context, tags, String.valueOf(System.currentTimeMillis()));
        if (code != 0) {
            callBack.error(method + ":fail code " + code);
            return;
        }
        // The set is saved only after the SDK accepts it, so after a failed call the stored set
        // still matches the last accepted one.
        prefs(context).edit().putStringSet("tags", names).apply();
        callBack.success(method + ":ok");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
