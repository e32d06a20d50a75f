/*
 * Checks that a Weex page instance asked for the "tsl-wlmqca" module builds a WlmqCAModule bound
 * to that same instance, and then runs the module's hook for a closing page.
 */
package com.lanrelor.caforwlmq;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "tsl-wlmqca" as WXApplication registers it, made by a page's instance. */
@RunWith(RobolectricTestRunner.class)
public class WlmqCAModuleTest {
    @Test
    public void registeredModuleIsMadeForThePage() throws Exception {
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        WXModule module = page.getModule("tsl-wlmqca");
        assertTrue(module instanceof WlmqCAModule);
        assertSame(page, module.mWXSDKInstance);
        // Runs the module's page-closing hook. The test passes only if this call returns without
        // throwing.
        module.onActivityDestroy();
    }
}
