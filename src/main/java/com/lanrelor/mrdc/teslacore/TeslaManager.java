/*
 * Starts the Weex runtime and its supporting services in one call, then registers the project's
 * modules and components under the tag names that Weex pages refer to. init first sets up shared
 * preferences. It creates a Sonic engine if none can be fetched yet and creates a notification
 * channel on Android 8.0 and above. When no config is passed it builds a default adapter config.
 * It then initializes Weex and starts lifecycle tracking and TSLGlobal before registering. The
 * isCompressd flag is static shared state, written at the end of the registration block.
 */
package com.lanrelor.mrdc.teslacore;

import android.app.Application;
import android.os.Build;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.SimpleComponentHolder;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.lanrelor.mrdc.teslacore.adapter.CustomURIAdapter;
import com.lanrelor.mrdc.teslacore.adapter.DefaultAccessibilityRoleAdapter;
import com.lanrelor.mrdc.teslacore.adapter.DefaultWebSocketAdapterFactory;
import com.lanrelor.mrdc.teslacore.adapter.ImageAdapter;
import com.lanrelor.mrdc.teslacore.adapter.InterceptWXHttpAdapter;
import com.lanrelor.mrdc.teslacore.adapter.JSExceptionAdapter;
import com.lanrelor.mrdc.teslacore.component.TSLFileViewComponent;
import com.lanrelor.mrdc.teslacore.component.coverflow.CoverFlowComponent;
import com.lanrelor.mrdc.teslacore.component.richtext.TSLRichTextComponent;
import com.lanrelor.mrdc.teslacore.component.slider.TSLSlider;
import com.lanrelor.mrdc.teslacore.component.webview.TSLWeb;
import com.lanrelor.mrdc.teslacore.component.webview.TSLWebViewModule;
import com.lanrelor.mrdc.teslacore.component.webview.sonic.SonicRuntimeImpl;
import com.lanrelor.mrdc.teslacore.module.TSLContactsModule;
import com.lanrelor.mrdc.teslacore.module.TSLContainerModule;
import com.lanrelor.mrdc.teslacore.module.TSLCoreImageUtilModule;
import com.lanrelor.mrdc.teslacore.module.TSLEventModule;
import com.lanrelor.mrdc.teslacore.module.TSLFileModule;
import com.lanrelor.mrdc.teslacore.module.TSLGlobalEventModule;
import com.lanrelor.mrdc.teslacore.module.TSLLogUtilModule;
import com.lanrelor.mrdc.teslacore.module.TSLModalModule;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.TSLNavigatorModule;
import com.lanrelor.mrdc.teslacore.module.TSLNetModule;
import com.lanrelor.mrdc.teslacore.module.TSLPackageManagerModule;
import com.lanrelor.mrdc.teslacore.module.TSLPlayerModule;
import com.lanrelor.mrdc.teslacore.module.TSLQRModule;
import com.lanrelor.mrdc.teslacore.module.TSLRecorderModule;
import com.lanrelor.mrdc.teslacore.module.TSLStorageModule;
import com.lanrelor.mrdc.teslacore.module.TSLUtilityModule;
import com.lanrelor.mrdc.teslacore.module.TSLWifiModule;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLImageAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLPushAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLQRAdapterIml;
import com.lanrelor.mrdc.teslacore.util.ILVBLog;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLNotificationUtil;
import com.lanrelor.mrdc.tslimage.zoomImage.zoomImage;

public class TeslaManager {

    /**
     * Defaults to true and is overwritten by init only after every registration call succeeds; if
     * a WXException is thrown, the assignment is skipped and the earlier value stays.
     */
    public static boolean isCompressd = true;

    /**
     * 初始化
     * @param application 应用程序
     * @param isDebug 是否debug模式
     * @param isCompressd 是否压缩
     */
    public static void init(Application application, boolean isDebug, boolean isCompressd) {
        // Delegates with a null config, which takes the default adapter path below.
        init(application, null, isDebug, isCompressd);
    }

    /**
     * 初始化 Weex
     *
     * @param application         应用程序
     * @param config  Weex适配器配置
     * @param debug               是否debug模式
     */
    public static void init(Application application,
            InitConfig config, boolean debug, boolean isCompressd) {
        SharedPreferencesUtil.init(application);
        // Creates the engine only when SonicEngine does not yet allow getInstance, so a repeated
        // init leaves an existing engine in place.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicRuntimeImpl sonicRuntime = new SonicRuntimeImpl(application);
            SonicConfig sonicConfig = new SonicConfig.Builder().build();
            SonicEngine.createInstance(sonicRuntime, sonicConfig);
        }
        //创建通知渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            TSLNotificationUtil.createNotificationChannel(application);
        }
        // When a config is passed in, this whole block is skipped, so the net, image, QR and push
        // module adapters are not set here in that case.
        if (config == null) {
            // Uses InterceptWXHttpAdapter in place of the DefaultWXHttpAdapter that build would
            // otherwise supply; the other four adapters match build's own fallbacks.
            config = new TSLInitConfig
                    .Builder()
                    .setImgAdapter(new ImageAdapter())
                    .setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory())
                    .setJSExceptionAdapter(new JSExceptionAdapter())
                    .setHttpAdapter(new InterceptWXHttpAdapter())
                    .setURIAdapter(new CustomURIAdapter())
                    .build();
            TSLModuleAdapterManager.getInstance()
                    .setTSLNetAdapter(new TSLNetAdapterIml())
                    .setTslImageAdapter(new TSLImageAdapterIml())
                    .setTslqrAdapterInterface(new TSLQRAdapterIml())
                    .setTslPushAdapter(new TSLPushAdapterIml());
        }
        WXSDKEngine.initialize(application, config);
        // The one debug flag turns on Weex debug logging and marks the APK debuggable for Weex,
        // and when true it also starts ILVBLog.
        WXEnvironment.setOpenDebugLog(debug);
        WXEnvironment.setApkDebugable(debug);
        if (debug) {
            ILVBLog.init(application);
        }
        TSLActivityLifecycleManager.init(application);
        TSLGlobal.init(application);
        // A WXException from any registration skips the registrations after it and the isCompressd
        // update; the exception is only printed, so init still returns normally.
        try {
            //缺省的可访问性适配器
            WXSDKManager.getInstance().setAccessibilityRoleAdapter(new DefaultAccessibilityRoleAdapter());
            WXSDKEngine.registerModule("tsl-navigator", TSLNavigatorModule.class);
            WXSDKEngine.registerModule("event", TSLEventModule.class);
            WXSDKEngine.registerModule("tsl-file", TSLFileModule.class);
            WXSDKEngine.registerModule("tsl-storage", TSLStorageModule.class);
            WXSDKEngine.registerComponent("tsl-document-view", TSLFileViewComponent.class);
            WXSDKEngine.registerModule("tsl-net", TSLNetModule.class);
            WXSDKEngine.registerModule("tsl-modal", TSLModalModule.class);
            WXSDKEngine.registerModule("tsl-image", TSLCoreImageUtilModule.class);
            WXSDKEngine.registerModule("tsl-contacts", TSLContactsModule.class);
            WXSDKEngine.registerComponent("tsl-web",  TSLWeb.class);
            WXSDKEngine.registerModule("tsl-webview", TSLWebViewModule.class);
            WXSDKEngine.registerModule("tsl-qrcode", TSLQRModule.class);
            WXSDKEngine.registerModule("tsl-utility", TSLUtilityModule.class);
            WXSDKEngine.registerModule("tsl-patch", TSLPackageManagerModule.class);
            WXSDKEngine.registerModule("tsl-container", TSLContainerModule.class);
            WXSDKEngine.registerModule("tsl-globalevent", TSLGlobalEventModule.class);
            // The third argument true sets Weex's global flag, which the two-argument calls above
            // leave at its default.
            WXSDKEngine.registerModule("tsl-recorder", TSLRecorderModule.class, true);
            WXSDKEngine.registerModule("tsl-player", TSLPlayerModule.class, true);
            WXSDKEngine.registerModule("tsl-wifi", TSLWifiModule.class, true);
            // The same wifi module class is registered under a second name, so pages can load it
            // as either tsl-wifi or wifimanager.
            WXSDKEngine.registerModule("wifimanager", TSLWifiModule.class, true);
            WXSDKEngine.registerModule("LogUtils", TSLLogUtilModule.class);
            // The holder pairs the component class with its Creator, and the trailing names make
            // one component available under both the slider and cycleslider tags.
            WXSDKEngine.registerComponent(new SimpleComponentHolder(TSLSlider.class, new TSLSlider.Creator()), true, "slider", "cycleslider");
            WXSDKEngine.registerComponent(new SimpleComponentHolder(TSLRichTextComponent.class, new TSLRichTextComponent.Creator()), true, "tsl-richtext");
            WXSDKEngine.registerComponent(new SimpleComponentHolder(zoomImage.class, new zoomImage.Ceator()), true, "zoomImage");
            // Registered by class alone, unlike the three holder-based components above.
            WXSDKEngine.registerComponent("tsl-coverflow", CoverFlowComponent.class);
            TeslaManager.isCompressd = isCompressd;
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
