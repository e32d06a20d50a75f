/*
 * Splash screen that warns on rooted devices and then decides whether to reuse the already
 * unpacked "index" package or to copy and unzip every zip package in the assets "pkg" folder. Both
 * paths first pass through the privacy-agreement check in onPermission, which continues through a
 * CacheCallBack only when the user agrees or no agreement data comes back; disagreeing closes the
 * screen. Once the packages are ready, showTeslaPage starts the push manager, hides the welcome
 * view and loads the start page of the "index" package from local files. The saved "indexVersion"
 * records which app version's packages were unpacked, and it steers the choice on later launches.
 */
package com.lanrelor.drws_wlmqwjw;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.lanrelor.zjcommon.util.push.manager.GeTuiManager;
import cn.lanrelor.zjcommon.util.securitylibrary.tools.manager.SecurityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obmerex.collect.activitys.WebClientActivity;
import com.obmerex.collect.utils.Toaster;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.drws_base.BaseApplication;
import com.lanrelor.drws_base.VersionInfo;
import com.lanrelor.mrdc.teslacore.bean.TSLConfig;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreAbsWeexActivity;
import com.lanrelor.mrdc.teslacore.util.CommonUtils;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.zjprivacy.PrivacyCheckUtils;
import com.lanrelor.zjprivacy.interfaces.PrivacyCallBack;
import com.lanrelor.zjprivacy.utils.UdidUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;

public class WelcomeActivity extends TSLCoreAbsWeexActivity {

    private String TAG = "WelcomeActivity";
    private FrameLayout welcome;
    private String zipJSVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        // Sets the inherited container before any page is loaded into the activity.
        mContainer = (ViewGroup) findViewById(R.id.page_container);
        welcome = (FrameLayout) findViewById(R.id.welcome);
        // The root callback only shows a warning; startup continues either way.
        SecurityManager.getInstance().checkIsRoot(new SecurityManager.CheckListener() {
            @Override
            public void callBack() {
                Toaster.showLong(WelcomeActivity.this, "你的手机己ROOT,继续运行有风险");
            }
        });

        // Reuse is considered only when the index package directory lists more than two entries; a
        // missing directory returns a null list and falls through to copying.
        if (new File(TSLFileUtil.getPackageDir("index")).list() != null && new File(TSLFileUtil.getPackageDir("index")).list().length > 2) {
            try {
                // Version names are compared part by part as numbers, so 1.10 is newer than 1.9.
                // If "indexVersion" was never stored, the packages are copied again.
                if (CommonUtils.compareVersion(getPackageManager().getPackageInfo(getPackageName(), 0).
                        versionName, (String) SharedPreferencesUtil.get("indexVersion")) <= 0) {
                    // 当前版本的资源包已解压过,无需重新复制
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The reuse path keeps the welcome screen up for 2000 ms, then runs
                            // the privacy check and shows the page without unpacking anything.
                            onPermission(new WelcomeActivity.CacheCallBack() {
                                @Override
                                public void callBack() {
                                    showTeslaPage();
                                }
                            });
                        }
                    }, 2000);
                } else {
                    // The app version is newer than the stored one, so the packages are copied and
                    // unpacked again.
                    onPermission(new WelcomeActivity.CacheCallBack() {
                        @Override
                        public void callBack() {
                            copyToContext();
                        }
                    });
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own version cannot be read, it falls back to copying.
                e.printStackTrace();
                onPermission(new WelcomeActivity.CacheCallBack() {
                    @Override
                    public void callBack() {
                        copyToContext();
                    }
                });
            }
        } else {
            // No usable package directory, so copying is the only option.
            onPermission(new WelcomeActivity.CacheCallBack() {
                @Override
                public void callBack() {
                    copyToContext();
                }
            });
        }
    }

    private JSONObject getAppConfig() {
        // Reparses the assets app.json on every call; onPermission calls it for each privacy
        // check.
        return JSON.parseObject(TSLFileUtil.loadAsset("app.json", this));
    }


    /**
     * Filled by onPermission and read later by the privacy callbacks when they record agreement.
     */
    String api = "";
    String softId = "";

    /**
     * 展示tesla页面
     */
    private void showTeslaPage() {
        //初始化个推插件
        GeTuiManager.getInstance()
                .initialize(this)
                .setIcon(R.mipmap.ic_launcher)
                .setAppInfo("YOUR_GETUI_APP_ID", "YOUR_GETUI_APP_KEY", getResources().getString(R.string.app_name_wlmqwjw))
                .setBroadcast(new WLMQBroadcast())
                .setDebugLogger(true, this, new GeTuiManager.GeTuiDebugLoggerCallBack() {
                    @Override
                    public void callBack(String log) {
                        Log.i("PUSH_LOG:", log);
                    }
                });

        // Hides the welcome overlay before the page starts loading.
        welcome.setVisibility(View.GONE);
        final TSLConfig tslConfig = TSLConfigUtil.getTSLConfigByPackage("index");
        // A blank start_page falls back to "index.js", and the name is appended directly to the
        // package directory string with no separator added here.
        mUri = Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + (TextUtils.isEmpty(tslConfig.start_page) ? "index.js" : tslConfig.start_page)));
        loadUrl(mUri.toString());
    }

    private void onPermission(CacheCallBack cacheCallBack) {
        JSONObject jsonObject = getAppConfig();
        // "Environment" names which entry under "EnvironmentSettings" is used; from it,
        // hosts.privacyUrl is the base URL and JSVersion.TeslaAppId gets a "tsl" prefix, e.g. id
        // "123" gives softId "tsl123".
        JSONObject environment = jsonObject.getJSONObject("EnvironmentSettings").getJSONObject(jsonObject.getString("Environment"));
        this.api = environment.getJSONObject("hosts").getString("privacyUrl");
        this.softId = "tsl" + environment.getJSONObject("JSVersion").getString("TeslaAppId");

        // Both privacy endpoints are built by appending fixed paths to api, and the app's version
        // name is sent with the check.
        PrivacyCheckUtils.checkPrivacy(this, api + "/privacy/agreement/get_privacy_agreement", softId,
                UdidUtil.getVersionName(this), false, new PrivacyCallBack() {
            @Override
            public void onAgree(org.json.JSONObject data) {
                // 调用初始化代码
                PrivacyCheckUtils.agreePrivacy(WelcomeActivity.this, api + "/privacy/agreement/add_privacy_agreement_record", softId, data.optString("id"));
                //保存版本号
                SharedPreferencesUtil.put("ZJ_PRIVACY", new VersionInfo(data.optString("id"), data.optString("version")).toString());
                // The agreement is recorded and its id and version are saved under "ZJ_PRIVACY"
                // before startup continues.
                cacheCallBack.callBack();
            }

            @Override
            public void onDisagree() {
                // Disagreeing closes the screen without running the continuation.
                finish();
            }

            @Override
            public void onClickPrivacy(String privacyUrl) {
                // Opens the privacy text in the web activity with type 2.
                startActivity(new Intent(WelcomeActivity.this, WebClientActivity.class).
                        putExtra("url", privacyUrl).putExtra("type", 2));
            }

            // With no agreement data, startup continues without recording anything.
            @Override
            public void onDataNull() {
                // 调用初始化代码
                cacheCallBack.callBack();
            }

            @Override
            public void onClickUserAgreement(String userAgreementUrl) {
            }
        });
    }

    /**
     * The step to run once the privacy check lets startup continue.
     */
    interface CacheCallBack {
        void callBack();
    }


    private void copyToContext() {
        try {
            // Once the permission step emits, each assets "pkg" entry ending in ".zip" is copied
            // right away inside apply, and an unzip task is queued for it; the package name is the
            // file name minus ".zip", e.g. "index.zip" gives "index".
            TSLRxjavaUtil.requestPermissionByFirstStep(this, true, BaseApplication.getPermissions())
                    .flatMap(new Function<Boolean, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                            String[] list = getAssets().list("pkg");
                            ArrayList<ObservableSource<String>> tasks = new ArrayList<>();
                            for (String name : list) {
                                if (name.endsWith(".zip")) {
                                    String packageName = name.substring(0, name.length() - 4);
                                    TSLFileUtil.copyZipFileFromAssetsDataToContext(WelcomeActivity.this, packageName, "pkg/" + name);
                                    tasks.add(TSLRxjavaUtil.doUnArchiver(TSLFileUtil.getPackageZipFielPath(packageName), TSLFileUtil.getPackageDir(packageName)));
                                }
                            }
                            // The merged observable completes only after every unzip task has
                            // finished; with no zip files the list is empty, so it completes at
                            // once and the page is still shown.
                            return Observable.merge(tasks);
                        }
                    }).subscribe(new TSLObserver<String>() {
                @Override
                public void onComplete() {
                    // The version is saved after the page is shown, so the next launch takes the
                    // reuse path as long as the package directory holds more than two entries.
                    showTeslaPage();
                    try {
                        SharedPreferencesUtil.put("indexVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNext(String s) {
                }

                @Override
                public void onError(Throwable e) {
                    // Failure still shows the page after 2000 ms but stores no version, so the
                    // next launch copies again.
                    super.onError(e);
                    WXLogUtils.w("下载zip" + e.getMessage());
                    Toaster.showLong(WelcomeActivity.this, "权限未开放会导致部分功能无法正常使用");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTeslaPage();
                        }
                    }, 2000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
