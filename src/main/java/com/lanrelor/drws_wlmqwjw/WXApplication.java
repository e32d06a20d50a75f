/*
 * Application startup for this app variant: after base setup it sets the app name and debug flag,
 * adds two module classes to moduleMap, and initializes payment before calling
 * registerTeslaModule().
 */
package com.lanrelor.drws_wlmqwjw;

import com.lanrelor.caforwlmq.WlmqCAModule;
import com.lanrelor.drws_base.BaseApplication;
import com.lanrelor.getui_push.GetuiModuleWLMQ;
import com.lanrelor.pay.TslPayModule;

public class WXApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        setHijack(R.string.app_name_wlmqwjw);
        setTeslaDebug(false);
        moduleMap.put("tsl-wlmqca", WlmqCAModule.class);
        moduleMap.put("getui-module",GetuiModuleWLMQ.class);
        TslPayModule.init();

        registerTeslaModule();
    }
}
