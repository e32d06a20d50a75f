/*
 * Walks the tsl-push module over the GeTui SDK through one install's life: the token before and
 * after register, unregister and re-register, an account bound as a GeTui alias, tag replacement
 * and removal, and local notifications. Delivery is checked with PushService.send, whose boolean
 * result the test reads as whether a push to a client id or alias reaches this install.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushService;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLPushAdapterIml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TSLPushModuleTest {

    private final TslAppModules.Rec ok = new TslAppModules.Rec(), fail = new TslAppModules.Rec();

    /** A GeTui push to a client id or alias (hidden: visible 1, so it shows no notification). */
    private static boolean push(Application app, String to) {
        return PushService.send(app, to, "{\"id\":1,\"setting\":{\"visible\":1}}".getBytes());
    }

    @Test
    public void registerTokenAccountTagsAndLocalNotificationOverGeTui() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TSLPushModule push = TslAppModules.module("tsl-push", app);

        // The complete callback is passed as null in every call here; only ok and fail are read.
        push.getToken(ok, fail, null);
        assertEquals("getToken:fail not registered", fail.await().get("errMsg"));
        assertEquals(TSLPushAdapterIml.PUSH_SDK_GETUI, push.getPushSdkTypeSync());

        // register: GeTui client id as the token, push on; unregister: push off
        push.register(ok, fail, null);
        String token = (String) ok.await().get("token");
        assertTrue(token.length() > 0);
        assertEquals(token, push.getTokenSync());
        push.getToken(ok, fail, null);
        assertEquals(token, ok.await().get("token"));
        // A push to the token succeeds only while push is on; after unregister the same token is
        // refused, and registering again hands back the same client id.
        assertTrue(push(app, token));
        push.unregister(ok, fail, null);
        assertEquals("unregister:ok", ok.await().get("errMsg"));
        assertFalse(push(app, token));
        push.register(ok, fail, null);
        assertEquals(token, ok.await().get("token"));

        // account = GeTui alias: a push to the account reaches this install until it is deleted
        push.bindAccount(JSONObject.parseObject("{account:'u-1'}"), ok, fail, null);
        assertEquals("bindAccount:ok", ok.await().get("errMsg"));
        assertTrue(push(app, "u-1"));
        push.deleteAccount(JSONObject.parseObject("{account:'u-1'}"), ok, fail, null);
        assertEquals("deleteAccount:ok", ok.await().get("errMsg"));
        assertFalse(push(app, "u-1"));
        // Deleting an alias that is no longer bound fails with a bare 'deleteAccount:fail'.
        push.deleteAccount(JSONObject.parseObject("{account:'u-1'}"), ok, fail, null);
        assertEquals("deleteAccount:fail", fail.await().get("errMsg"));

        // setTag replaces the install's GeTui tags, deleteTag removes from them
        push.setTag(JSONObject.parseObject("{tags:['a','b','c']}"), ok, fail, null);
        assertEquals("setTag:ok", ok.await().get("errMsg"));
        push.deleteTag(JSONObject.parseObject("{tags:['b']}"), ok, fail, null);
        assertEquals("deleteTag:ok", ok.await().get("errMsg"));
        // The tags kept are the set after both calls: setTag stored a, b and c, and deleteTag took
        // b out, leaving a and c.
        assertEquals(new HashSet<>(Arrays.asList("a", "c")),
                app.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).getStringSet("tags", null));

        push.showLocalNotification(JSONObject.parseObject("{title:'提醒',content:'会议开始'}"), ok, fail, null);
        assertEquals("showLocalNotification:ok", ok.await().get("errMsg"));
        boolean shown = false;
        // The notification is found by its title and text extras among all posted notifications,
        // not by id.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            shown |= "提醒".equals(n.extras.getString(Notification.EXTRA_TITLE)) && "会议开始".equals(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(shown);
        // Without title and content the call fails, and the final none check shows that no stray
        // success was recorded.
        push.showLocalNotification(new JSONObject(), ok, fail, null);
        assertTrue(((String) fail.await().get("errMsg")).startsWith("showLocalNotification:fail"));
        assertTrue(ok.none());
    }
}
