/*
 * Checks the application's start-up wiring and its behaviour when it goes to the background. The
 * first test reads the Weex engine registry after the application's onCreate, then again after
 * WeexPage.createProviders, because some modules and components are expected only once the
 * manifest's providers are made. The second test drives a plain activity from resumed to stopped
 * and expects the lifecycle manager to report the app as background and a toast to be shown.
 */
package com.lanrelor.drws_wlmqwjw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanrelor.caforwlmq.WlmqCAModule;
import com.lanrelor.drws_base.YiLianModule;
import com.lanrelor.getui_push.GetuiModuleWLMQ;
import com.lanrelor.mrdc.call.TSLCallModule;
import com.lanrelor.mrdc.teslacore.TSLActivityLifecycleManager;
import com.lanrelor.mrdc.teslacore.module.TSLPushModule;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.module.TSLStorageModule;
import com.lanrelor.mrdc.teslacore.tesladb.TSLDBModule;
import com.lanrelor.mrdc.teslaimnew.TIMV2ModuleManager;
import com.lanrelor.mrdc.teslaimnew.TSLIMV2Module;
import com.lanrelor.tesla.bragent.BRAgentModule;
import com.lanrelor.tesla.sharemodule.WXShareModule;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The application's start and its background warning. */
@RunWith(RobolectricTestRunner.class)
public class WXApplicationTest {

    @Test
    public void onCreateAndTheManifestsProvidersRegisterTheModules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this checks that the
        // manifest names WXApplication.
        assertTrue(app instanceof WXApplication);
        assertTrue(WXSDKEngine.isInitialized());
        assertEquals(WlmqCAModule.class, WXSDKEngine.getModuleClass("tsl-wlmqca"));
        assertEquals(GetuiModuleWLMQ.class, WXSDKEngine.getModuleClass("getui-module"));
        assertEquals(BRAgentModule.class, WXSDKEngine.getModuleClass("tsl-bragent"));
        assertEquals(TSLIMV2Module.class, WXSDKEngine.getModuleClass("tsl-im"));
        assertEquals(TSLCallModule.class, WXSDKEngine.getModuleClass("tsl-call"));
        assertEquals(YiLianModule.class, WXSDKEngine.getModuleClass("YLModule"));
        assertEquals(TSLPushModule.class, WXSDKEngine.getModuleClass("tsl-push"));
        assertEquals(TSLStorageModule.class, WXSDKEngine.getModuleClass("tsl-storage"));

        // The tsl-db and tsl-wxshare modules, both chart components and the IM context are checked
        // only after this call.
        WeexPage.createProviders();
        assertEquals(TSLDBModule.class, WXSDKEngine.getModuleClass("tsl-db"));
        assertEquals(WXShareModule.class, WXSDKEngine.getModuleClass("tsl-wxshare"));
        assertNotNull(WXSDKEngine.getComponentHolder("tsl-chart"));
        assertNotNull(WXSDKEngine.getComponentHolder("chart"));
        // The IM manager is expected to hold the application itself as its context, not an
        // activity.
        assertEquals(app, TIMV2ModuleManager.getContext());
    }

    @Test
    public void goingToTheBackgroundShowsTheWarning() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(TSLActivityLifecycleManager.get().isForeground());
        controller.pause().stop();
        // Advances the main looper's clock by 500 ms so that delayed work posted on stop runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(TSLActivityLifecycleManager.get().isForeground());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("Security进入后台", ShadowToast.getTextOfLatestToast());
    }
}
