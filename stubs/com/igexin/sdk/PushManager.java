package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.igexin.base.common.log.Logger;
import com.igexin.push.core.CoreLogic;
import com.igexin.push.core.CoreRuntime;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the GeTui SDK's client (not served): initialize gives this install a client id
 * (kept in its preferences) and reports it to the app's GTIntentService; push can be turned off
 * and on; messages come from PushService.send. Badge numbers, the alias and the tags are kept in
 * the preferences.
 */
public class PushManager {
    static final String PREFS = "getui_standin";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        PushService.app = context.getApplicationContext();
        return PushService.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        SharedPreferences sp = prefs(app);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).putBoolean("push_on", true).apply();
        }
        final String clientId = cid;
        final boolean on = sp.getBoolean("push_on", true);
        CoreLogic.Manager.getInstance().status.active = on;
        CoreRuntime.connected = on;
        Logger.log("initialize, clientid " + clientId);
        PushService.dispatch(app, new PushService.Event() {
            @Override
            public void to(GTIntentService service) {
                service.onReceiveServicePid(app, Process.myPid());
                service.onReceiveClientId(app, clientId);
                service.onReceiveOnlineState(app, on);
            }
        });
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        Logger.userLogger = logger;
    }

    public void turnOnPush(Context context) {
        setPush(context, true);
    }

    public void turnOffPush(Context context) {
        setPush(context, false);
    }

    private void setPush(Context context, final boolean on) {
        final Context app = context.getApplicationContext();
        prefs(app).edit().putBoolean("push_on", on).apply();
        CoreLogic.Manager.getInstance().status.active = on;
        boolean initialized = getClientid(app) != null;
        CoreRuntime.connected = on && initialized;
        Logger.log(on ? "turnOnPush" : "turnOffPush");
        if (initialized) {
            PushService.dispatch(app, new PushService.Event() {
                @Override
                public void to(GTIntentService service) {
                    service.onReceiveOnlineState(app, on);
                }
            });
        }
    }

    /** Binds this install to an alias, to which PushService.send also delivers; false before initialize. */
    public boolean bindAlias(Context context, String alias) {
        if (getClientid(context) == null || alias == null || alias.isEmpty()) {
            return false;
        }
        prefs(context).edit().putString("alias", alias).apply();
        Logger.log("bindAlias " + alias);
        return true;
    }

    /** Unbinds the alias; false if this install is not bound to it. */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias == null || !alias.equals(alias(context))) {
            return false;
        }
        prefs(context).edit().remove("alias").apply();
        Logger.log("unBindAlias " + alias);
        return true;
    }

    /** Replaces this install's tags (kept in the preferences); 0 when set, 1 before initialize. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (getClientid(context) == null) {
            return 1;
        }
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        prefs(context).edit().putStringSet("tags", names).apply();
        Logger.log("setTag " + names + " sn " + sn);
        return 0;
    }

    String alias(Context context) {
        return prefs(context).getString("alias", null);
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    /** Reports a receipt (actionId 90001-90999) of a message this install got; false otherwise. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return PushService.feedback(taskId, messageId, actionId);
    }

    public void setHwBadgeNum(Context context, int num) {
        prefs(context).edit().putInt("badge_hw", num).apply();
    }

    public void setOPPOBadgeNum(int num) {
        badge("badge_oppo", num);
    }

    public void setVivoAppBadgeNum(int num) {
        badge("badge_vivo", num);
    }

    private void badge(String key, int num) {
        Context app = PushService.app;
        if (app != null) {
            prefs(app).edit().putInt(key, num).apply();
        }
    }
}
