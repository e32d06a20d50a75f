// Stand-in for the Weex SDK's engine entry (not served): keeps the registries that
// registerModule/registerComponent fill and the InitConfig that initialize hands to WXSDKManager.
// No JavaScript engine runs; a host (or a test) takes the classes from the registry.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.IFComponentHolder;
import com.taobao.weex.ui.SimpleComponentHolder;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    public static final String JS_FRAMEWORK_RELOAD = "js_framework_reload";

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Boolean> sGlobalModules = new HashMap<>();
    private static final Map<String, IFComponentHolder> sComponents = new HashMap<>();
    private static volatile boolean sInit;

    public static void initialize(Application application, InitConfig config) {
        synchronized (WXSDKEngine.class) {
            WXEnvironment.sApplication = application;
            WXSDKManager.getInstance().setInitConfig(config);
            sInit = true;
        }
        synchronized (sComponents) {
            // the engine's built-in <image>, whose src goes to the app's image adapter
            if (!sComponents.containsKey("image")) {
                sComponents.put("image", new SimpleComponentHolder(com.taobao.weex.ui.component.WXImage.class));
            }
        }
    }

    public static boolean isInitialized() {
        return sInit;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        return registerModule(moduleName, moduleClass, false);
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass, boolean global) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName);
        }
        synchronized (sModules) {
            sModules.put(moduleName, moduleClass);
            sGlobalModules.put(moduleName, global);
        }
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends com.taobao.weex.ui.component.WXComponent> clazz) throws WXException {
        return registerComponent(new SimpleComponentHolder(clazz), false, type);
    }

    public static boolean registerComponent(IFComponentHolder holder, boolean appendTree, String... names) throws WXException {
        if (holder == null || names == null || names.length == 0) {
            throw new WXException("Invalid component");
        }
        synchronized (sComponents) {
            for (String name : names) {
                if (TextUtils.isEmpty(name)) {
                    throw new WXException("Invalid component name");
                }
                sComponents.put(name, holder);
            }
        }
        return true;
    }

    /** The module class registered under a JS name, or null. */
    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        synchronized (sModules) {
            return sModules.get(moduleName);
        }
    }

    public static boolean isModuleGlobal(String moduleName) {
        synchronized (sModules) {
            return Boolean.TRUE.equals(sGlobalModules.get(moduleName));
        }
    }

    /** The component holder registered under a tag name, or null. */
    public static IFComponentHolder getComponentHolder(String type) {
        synchronized (sComponents) {
            return sComponents.get(type);
        }
    }

    /** Reloading the JS framework: with no JS engine, only the registered hosts hear of it. */
    public static void reload() {
        if (WXEnvironment.sApplication != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(WXEnvironment.sApplication)
                    .sendBroadcast(new android.content.Intent(JS_FRAMEWORK_RELOAD));
        }
    }
}
