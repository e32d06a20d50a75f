/*
 * Weex module exposing a performance-monitoring agent to JavaScript. start configures and launches
 * the agent from a parameter map, reading each option only when its key is present and otherwise
 * keeping a default. The other methods forward member ids, page start and end, events, user info
 * and upload requests to the agent's static API.
 */
package com.lanrelor.tesla.bragent;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.harvest.Statistics;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class BRAgentModule extends WXModule {

    /**
     * Kept across calls, so a later start without a token reuses the one given before.
     */
    private String Token = "YOUR_WELVILIO_TOKEN";

    @JSMethod
    public void start(Map param) {
        // Each value is cast to the expected type; a wrong type, such as a string for
        // NougatEnable, throws ClassCastException.
        if( param.containsKey("token") ){
            Token = (String) param.get("token");
        }
        String ConfigUrl = "https://apm-upload.example/config";
        if( param.containsKey("ConfigUrl") ){
            ConfigUrl = (String) param.get("ConfigUrl");
        }
        boolean NougatEnable = true;
        if( param.containsKey("NougatEnable") ){
            NougatEnable = (Boolean) param.get("NougatEnable");
        }
        boolean CrashReportingEnabled = true;
        if( param.containsKey("CrashReportingEnabled") ){
            CrashReportingEnabled = (Boolean) param.get("CrashReportingEnabled");
        }
        boolean AsynchronismEnabled = false;
        if( param.containsKey("AsynchronismEnabled") ){
            AsynchronismEnabled = (Boolean) param.get("AsynchronismEnabled");
        }
        float RateOfLaunch = 1.0f;
        if( param.containsKey("RateOfLaunch") ){
            // Any Number is accepted, so a JavaScript 1 or 0.5 becomes 1.0f or 0.5f.
            RateOfLaunch = ((Number) param.get("RateOfLaunch")).floatValue();
        }
        String channelId = "";
        if( param.containsKey("channelId") ){
            channelId = (String) param.get("channelId");
        }
        // The context comes from the Weex instance running the calling page.
        Welvilio.withApplicationToken(Token)
                .withConfigUrl(ConfigUrl)
                .withNougatEnable(NougatEnable)
                .withCrashReportingEnabled(CrashReportingEnabled)
                .withAsynchronismEnabled(AsynchronismEnabled)
                .withRateOfLaunch(RateOfLaunch)
                .withChannelId(channelId)
                .start(mWXSDKInstance.getContext());
    }

    @JSMethod
    public void onMemberId(String mid) {
        Statistics.onMemberId(mid);
    }

    @JSMethod
    public void onPageStart(Map param) {
        // String.valueOf turns an absent key into the text "null" rather than failing.
        String pageId = String.valueOf(param.get("pageId"));
        String pageName = String.valueOf(param.get("pageName"));
        Statistics.onPageStart(pageId, pageName);
    }

    @JSMethod
    public void onPageEnd(Map param) {
        String pageId = String.valueOf(param.get("pageId"));
        String pageName = String.valueOf(param.get("pageName"));
        Statistics.onPageEnd(pageId, pageName);
    }

    @JSMethod
    public void onEvent(Map param) {
        String eventId = String.valueOf(param.get("eventId"));
        String eventName = String.valueOf(param.get("eventName"));
        Statistics.onEvent(eventId, eventName);
    }

    @JSMethod
    public void setUserInfo(Map param) {
        // The whole map is passed on unchanged.
        Statistics.setUserInfo(param);
    }

    @JSMethod
    public void upload() {
        Welvilio.upload();
    }

}
