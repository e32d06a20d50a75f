package com.lanrelor.mrdc.teslacore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test side of the Weex engine: the app's start for teslacore, a page on a bundle, recording JS callbacks. */
public class WeexPage {

    /** A JSCallback that records what it gets, from any thread. */
    public static class Rec implements JSCallback {
        public final List<Object> got = Collections.synchronizedList(new ArrayList<>());
        public boolean keptAlive;

        @Override
        public void invoke(Object data) {
            got.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            keptAlive = true;
            got.add(data);
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> last() {
            return got.isEmpty() ? null : (Map<String, Object>) got.get(got.size() - 1);
        }

        public String msg() {
            return got.isEmpty() ? null : String.valueOf(last().get("errMsg"));
        }
    }

    private static Application providersCreated;

    /**
     * What Android does as the process starts and Robolectric leaves for a provider's first use:
     * creates every content provider that the manifest declares, once per application.
     */
    public static Application createProviders() {
        Application app = RuntimeEnvironment.getApplication();
        if (providersCreated == app) {
            return app;
        }
        providersCreated = app;
        try {
            int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), flags).providers) {
                // as on a device, a provider of the app's own process has the Application as its context
                ((ContentProvider) Class.forName(info.name).newInstance()).attachInfo(app, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /** The app (WXApplication) has run TeslaManager.init and created its providers; a test starts with no pages of earlier tests. */
    public static Application start() {
        Application app = createProviders();
        TSLActivityManager.getActivityStack().clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return app;
    }

    /** Writes a bundle file into package "index" and opens it in the page activity, as tsl-navigator does. */
    public static TSLCoreWXPageActivity open(String name) throws Exception {
        File bundle = new File(TSLFileUtil.getPackageDir("index") + name);
        write(bundle, "// weex bundle");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TSLCoreWXPageActivity.class)
                .setData(Uri.fromFile(bundle)).putExtra("jsonInitData", "{}");
        TSLCoreWXPageActivity page = Robolectric.buildActivity(TSLCoreWXPageActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** The module the app registered under this JS name, made for the page's instance. */
    @SuppressWarnings("unchecked")
    public static <T extends WXModule> T module(TSLCoreWXPageActivity page, String name) {
        return (T) page.mInstance.getModule(name);
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work done on other threads), 5 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }
}
