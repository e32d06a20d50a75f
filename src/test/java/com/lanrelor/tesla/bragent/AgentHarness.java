package com.lanrelor.tesla.bragent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import com.welvilio.agent.android.Agent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CollectorServer;
import welvilio.com.welvilio.agent.android.harvest.HarvestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the monitoring agent once per JVM (it is a process singleton) through tsl-bragent,
 * registered as BaseApplication.registerTeslaModule does, against the collector stand-in.
 */
public final class AgentHarness {
    public static CollectorServer collector;

    /** A tsl-bragent module as the Weex engine makes it; the first call starts the agent. */
    public static synchronized BRAgentModule module() throws Exception {
        BRAgentModule module = (BRAgentModule) WXSDKEngine.getModuleClass("tsl-bragent").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        if (collector == null) {
            collector = new CollectorServer().start(0);
            Map<String, Object> param = new HashMap<>();
            param.put("token", "token-1");
            param.put("ConfigUrl", collector.url() + "/config");
            param.put("RateOfLaunch", 1);   // a JS number arrives as Integer/Double
            param.put("channelId", "c1");
            module.start(param);
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && (HarvestManager.getInstance().getHarvester() == null
                    || !HarvestManager.getInstance().getHarvester().getConfigHandler().isConfigValid())) {
                Thread.sleep(50);
            }
        }
        // Robolectric's default network is EDGE, which the agent counts as poor: put the device on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) Agent.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        collector.uploads().clear();
        return module;
    }

    public static CollectorServer.Upload nextUpload() throws InterruptedException {
        return collector.uploads().poll(20, java.util.concurrent.TimeUnit.SECONDS);
    }
}
