package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.igexin.base.common.log.Logger;
import com.igexin.push.core.CoreLogic;
import com.igexin.push.core.CoreRuntime;

import java.util.UUID;

/**
 * Stand-in for the GeTui SDK's client (not served): initialize gives this install a client id
 * (kept in its preferences) and reports it to the app's GTIntentService; push can be turned off
 * and on; messages come from PushService.send. Badge numbers are kept in the preferences.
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
