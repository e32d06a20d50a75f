package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.igexin.base.common.log.Logger;
import com.igexin.push.core.CoreRuntime;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the GeTui push service (not served). send() is the push channel: a payload sent
 * to this install's client id (or bound alias) while push is on reaches the app's GTIntentService subclass (found
 * in the manifest) as a GTTransmitMessage, on the service's worker thread. It is also reachable as
 * a started service: action ACTION_SEND with extras "cid" and "payload" (String).
 */
public class PushService extends Service {
    public static final String ACTION_SEND = "com.igexin.sdk.action.SEND";

    static volatile Context app;
    private static GTIntentService intentService;
    private static Handler worker;
    private static final AtomicInteger TASKS = new AtomicInteger();
    private static final Map<String, String> SENT = new ConcurrentHashMap<>();
    private static final List<String> FEEDBACK = new ArrayList<>();

    interface Event {
        void to(GTIntentService service);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SEND.equals(intent.getAction())) {
            String payload = intent.getStringExtra("payload");
            send(this, intent.getStringExtra("cid"), payload == null ? new byte[0] : payload.getBytes());
        }
        return START_NOT_STICKY;
    }

    /** Pushes a pass-through message to client id (or alias) cid; false if it is not this install or push is off. */
    public static boolean send(Context context, String cid, byte[] payload) {
        Context ctx = context.getApplicationContext();
        if (cid == null || !cid.equals(PushManager.getInstance().getClientid(ctx)) && !cid.equals(PushManager.getInstance().alias(ctx))
                || !CoreRuntime.connected) {
            Logger.log("message to " + cid + " not delivered");
            return false;
        }
        String taskId = "GT-TASK-" + TASKS.incrementAndGet();
        String messageId = UUID.randomUUID().toString().replace("-", "");
        SENT.put(taskId, messageId);
        final GTTransmitMessage msg = new GTTransmitMessage(taskId, messageId, payload);
        final Context appContext = ctx;
        Logger.log("message " + taskId + " delivered");
        return dispatch(ctx, new Event() {
            @Override
            public void to(GTIntentService service) {
                service.onReceiveMessageData(appContext, msg);
            }
        });
    }

    /** Receipts the app reported, as "taskId/messageId/actionId". */
    public static List<String> getFeedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<>(FEEDBACK);
        }
    }

    static boolean feedback(String taskId, String messageId, int actionId) {
        if (taskId == null || messageId == null || !messageId.equals(SENT.get(taskId))
                || actionId < 90001 || actionId > 90999) {
            return false;
        }
        synchronized (FEEDBACK) {
            FEEDBACK.add(taskId + "/" + messageId + "/" + actionId);
        }
        return true;
    }

    static synchronized boolean dispatch(Context ctx, final Event event) {
        if (intentService == null) {
            intentService = findIntentService(ctx);
            if (intentService == null) {
                Logger.log("no GTIntentService in the manifest");
                return false;
            }
        }
        final GTIntentService service = intentService;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                event.to(service);
            }
        };
        if (worker != null && worker.post(run)) {
            return true;
        }
        // first event, or the worker's looper was quit: a new worker thread
        HandlerThread thread = new HandlerThread("GTIntentService");
        thread.start();
        worker = new Handler(thread.getLooper());
        return worker.post(run);
    }

    private static GTIntentService findIntentService(Context ctx) {
        try {
            ServiceInfo[] services = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services == null) return null;
            for (ServiceInfo info : services) {
                Class<?> cls;
                try {
                    cls = Class.forName(info.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (GTIntentService.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
                    return (GTIntentService) cls.newInstance();
                }
            }
        } catch (Exception e) {
            Logger.log("GTIntentService lookup failed: " + e);
        }
        return null;
    }
}
