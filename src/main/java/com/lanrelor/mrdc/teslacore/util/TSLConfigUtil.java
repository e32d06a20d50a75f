/*
 * Loads each package's JSON configuration once, caches it, and applies its window settings to an
 * Activity. getTSLConfigByPackage maps an empty package name to "index" and returns the cached
 * TSLConfig. If none is cached, it reads and parses the file through TSLFileUtil and fastjson, and
 * every public method goes through it. config looks up the page entry for the current script file
 * and resolves each setting from the page, then the global window section, then a built-in
 * default. It applies status bar color, text mode, content under the status bar, soft input mode,
 * hardware acceleration and orientation in that order.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLConfig;
import com.lanrelor.mrdc.teslacore.bean.TSLConfigPage;
import com.lanrelor.mrdc.teslacore.bean.TSLConfigTimeout;

import java.util.HashMap;

public class TSLConfigUtil {

    /**
     * Keyed by package name, with "index" used for an empty name. Only non-null parse results are
     * stored, so a package whose config fails to parse is read from disk again on each lookup.
     */
    private static HashMap<String, TSLConfig> configMap = new HashMap<>();


    public static void loadConfig(String packageName) {
        if (TextUtils.isEmpty(packageName))
            packageName = "index";
        String s = TSLFileUtil.getConfigFileContent(TSLFileUtil.getPackageConfigFilePath(packageName));
        // The anonymous TypeReference carries the TSLConfig type to fastjson; a null result leaves
        // the map unchanged.
        TSLConfig config = JSONObject.parseObject(s, new TypeReference<TSLConfig>() {
        });
        if (config != null)
            configMap.put(packageName, config);
    }

    public static TSLConfig getTSLConfigByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName))
            packageName = "index";
        TSLConfig config = configMap.get(packageName);
        if (config == null) {
            //如果无效，则加载
            loadConfig(packageName);
            config = configMap.get(packageName);
        }
        return config;
    }

    /**
     * Returns the configured timeouts, or builds defaults of 10 * 1000 (10000) for request,
     * socket, upload and download.
     */
    public static TSLConfigTimeout getTSLConfigTimeout(String packageName) {
        TSLConfig config = getTSLConfigByPackage(packageName);
        if(config != null && config.networkTimeout != null) return config.networkTimeout ;
        TSLConfigTimeout timeout = new TSLConfigTimeout();
        timeout.request = 10 * 1000;
        timeout.connectSocket = 10 * 1000;
        timeout.uploadFile = 10 * 1000;
        timeout.downloadFile = 10 * 1000;
        // Storing the defaults on the cached config makes later calls return this same object
        // instead of building a new one.
        if(config != null) config.networkTimeout = timeout;
        return timeout;
    }

    public static String getHttpsCer(String packageName) {
        TSLConfig config = getTSLConfigByPackage(packageName);
        // Returns an empty string, never null, when there is no config or the field is empty.
        if(config != null && !TextUtils.isEmpty(config.https_cer)) return config.https_cer ;
        return "";
    }



    /**
     * Logs a warning and does nothing else when the package has no config. Page settings are
     * looked up by fileName, and each setting falls back to the global config when the page lacks
     * it.
     */
    public static void config(Activity activity, String packageName, String fileName, WXSDKInstance instance) {
        TSLConfig config = getTSLConfigByPackage(packageName);
        if (config == null) {
            WXLogUtils.w(packageName + " config is null");
            return;
        }
        // Null when the config has no android page map or no entry for this file. The helpers
        // below then use global or default values, and hardware acceleration defaults to on.
        TSLConfigPage page = getPageConfig(config, fileName);
        //设置状态栏背景色
        TSLStatusBarUtil.setStatusBarColor(activity, getStatusBgColor(config, page));
        //设置状态栏前景模式
        String statusMode = getStatusMode(config, page);
        // Any value other than "black" selects light mode; when neither page nor global config
        // sets it, getStatusMode returns "black".
        if (statusMode.equals("black")) {
            TSLStatusBarUtil.setStatusBarDarkMode(activity);
        } else {
            TSLStatusBarUtil.setStatusBarLightMode(activity);
        }
        //设置是否全屏
        TSLStatusBarUtil.setContentShowInStatusBar(activity, showContentInSystem(config, page), statusMode);
        //设置输入法

        configSoftInputMode(activity, config, page);

        //设置是否硬件加速
        if (getHardwareAccelerated(page))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        //设置屏幕方向

        String screenOrientation = getScreenOrientation(page);

        boolean isLandscape;
        // The page orientation wins when set; otherwise the global value decides. Only "landscape"
        // gives landscape, so any other string locks to portrait. For example, a null page value
        // with a global "landscape" gives landscape.
        if (screenOrientation != null) {
            isLandscape = screenOrientation.equals("landscape");
        } else {
            isLandscape = config.getScreenOrientation().equals("landscape");
        }
        activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * A page soft input mode is used only if it parses into two parts. Otherwise the global mode
     * is tried, so a malformed page value silently falls back.
     */
    private static void configSoftInputMode(Activity activity, TSLConfig config, TSLConfigPage page) {
        boolean isConfig = false;
        if (page != null && page.window != null && !TextUtils.isEmpty(page.window.getSoftInputMode())) {
            isConfig = configSoftInputMode(activity, page.window.getSoftInputMode());
        }
        //如果页面没单独配置，先取全局配置

        if (!isConfig) {
            if (config.window != null && !TextUtils.isEmpty(config.window.getSoftInputMode())) {
                configSoftInputMode(activity, config.window.getSoftInputMode());
            }
        }

    }

    private static boolean configSoftInputMode(Activity activity, String softInputeType) {
        // Expects exactly two names separated by a pipe, such as "adjustResize|stateHidden", which
        // gives SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_HIDDEN. Both parts go through the same
        // lookup, so their order doesn't matter. Any other count leaves the window unchanged and
        // returns false.
        String[] split = softInputeType.split("\\|");

        if (split.length != 2) return false;
        int adjust = getSoftInputMode(split[0]);
        int state = getSoftInputMode(split[1]);

        activity.getWindow().setSoftInputMode(adjust | state);
        return true;
    }


    /**
     * Unrecognized names fall through to SOFT_INPUT_STATE_UNSPECIFIED, which is zero and so adds
     * no bits to the combined mode.
     */
    private static int getSoftInputMode(String softInputeType) {
        switch (softInputeType) {
            case "adjustUnspecified":
                return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;
            case "adjustResize":
                return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            case "adjustPan":
                return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            case "adjustNothing":
                return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

            case "stateVisible":
                return WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            case "stateAlwaysVisible":
                return WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            case "stateHidden":
                return WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            case "stateAlwaysHidden":
                return WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
            case "stateUnchanged":
                return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
            case "stateUnspecified":
                return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;

        }

        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /**
     * A page window section decides on its own, even when its flag is false, so the global value
     * applies only when the page has no window section.
     */
    private static boolean showContentInSystem(TSLConfig config, TSLConfigPage page) {
        if (page != null && page.window != null)
            return page.window.showContentInSystemUI;
        if (config.window != null)
            return config.window.showContentInSystemUI;
        return false;
    }

    /**
     * Null means either no page entry or a page without an orientation; config then uses the
     * global orientation.
     */
    private static String getScreenOrientation(TSLConfigPage page) {
        if (page != null) {
            return page.screenOrientation;
        }
        return null;
    }

    /**
     * Without a page entry, hardware acceleration is requested.
     */
    private static boolean getHardwareAccelerated(TSLConfigPage page) {
        if (page != null) {
            return page.hardwareAccelerated;
        }
        return true;
    }

    /**
     * Precedence is a non-empty page value, then a non-empty global value, then "black".
     */
    private static String getStatusMode(TSLConfig config, TSLConfigPage page) {
        if (page != null && page.window != null && !TextUtils.isEmpty(page.window.navigationBarTextStyle))
            return page.window.navigationBarTextStyle;
        if (config.window != null && !TextUtils.isEmpty(config.window.navigationBarTextStyle))
            return config.window.navigationBarTextStyle;
        return "black";
    }


    /**
     * Uses the same precedence as getStatusMode, with white as the default. Color.parseColor
     * throws IllegalArgumentException for a string it can't read, and that propagates out of
     * config.
     */
    private static int getStatusBgColor(TSLConfig config, TSLConfigPage page) {
        if (page != null && page.window != null && !TextUtils.isEmpty(page.window.navigationBarBackgroundColor)) {
            return Color.parseColor(page.window.navigationBarBackgroundColor);
        }
        if (config.window != null && !TextUtils.isEmpty(config.window.navigationBarBackgroundColor)) {
            return Color.parseColor(config.window.navigationBarBackgroundColor);
        }
        return Color.parseColor("#FFFFFF");
    }

    /**
     * Page entries are keyed by the file name with ".js" removed, so "home.js" looks up "home".
     * replace drops every occurrence, not only a suffix.
     */
    private static TSLConfigPage getPageConfig(TSLConfig config, String fileName) {
        if (config.android != null && config.android.getPage() != null)
            return config.android.getPage().get(fileName.replace(".js", ""));

        return null;
    }

    /**
     * Falls back to "index.js" when the package has no config or no start page.
     */
    public static String getStartPage(String packageName) {

        TSLConfig config = getTSLConfigByPackage(packageName);
        if (config == null)
            return "index.js";
        String start_page = config.start_page;
        if (TextUtils.isEmpty(start_page))
            return "index.js";

        return start_page;
    }

}
