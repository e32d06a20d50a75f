/*
 * Serves the app from locally unpacked packages. If the index package directory already holds
 * content from the current app version, it waits two seconds; otherwise it copies every zip under
 * assets/pkg into app storage and unpacks it. Either way it first runs a privacy agreement check,
 * configured from assets/app.json, and carries on only when the user agrees or no agreement data
 * comes back. showTeslaPage then hides the welcome view and loads the package's start page into
 * the Weex container set in onCreate.
 */
package com.lanrelor.drws_base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.lanrelor.zjcommon.util.securitylibrary.tools.manager.SecurityManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obmerex.collect.activitys.WebClientActivity;
import com.obmerex.collect.utils.Toaster;
import com.taobao.weex.utils.WXLogUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载本地缓存时用到的首页
 */
public class WelcomeActivity extends TSLCoreAbsWeexActivity {

  private FrameLayout welcome;
  private String zipJSVersion;
  private String TAG = "WelcomeActivity";
  /**
   * Both are filled by onPermission from app.json and read again in the agree callback to record
   * the agreement.
   */
  String api = "";//隐私配置接口域名
  String softId = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_welcome);
    mContainer = (ViewGroup) findViewById(R.id.page_container);
    welcome = (FrameLayout) findViewById(R.id.welcome);
    // A rooted device only gets a warning toast; startup goes on either way.
    SecurityManager.getInstance().checkIsRoot(new SecurityManager.CheckListener() {
      @Override public void callBack() {
        Toaster.showLong(WelcomeActivity.this,"你的手机己ROOT,继续运行有风险");
      }
    });
    //先检查本地是否有缓存资源  解压
    String[] files = new File(TSLFileUtil.getPackageDir("index")).list();
    //如果有就检查版本是否是最新的
    if(files!=null&&files.length>2) {
      try {
        String versionName =
            getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        // The cache is reused when compareVersion of the installed versionName against the stored
        // indexVersion returns zero or less; any other result copies again. indexVersion is
        // written only after every unpack completes.
        if(CommonUtils.compareVersion(versionName, (String) SharedPreferencesUtil.get("indexVersion"))<=0){
          //如果是新版本直接启动
          new Handler().postDelayed(new Runnable(){
            public void run() {
              //2秒后跳转
              onPermission(new CacheCallBack() {
                @Override public void callBack() {
                  showTeslaPage();
                }
              });
            }
          }, 2000);

        } else {
          //如果不是最新的刷新覆盖
          onPermission(new CacheCallBack() {
            @Override public void callBack() {
              copyToContext();
            }
          });
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        onPermission(new CacheCallBack() {
          @Override public void callBack() {
            copyToContext();
          }
        });
      }
    }else{
      //如果没有来拷贝
      onPermission(new CacheCallBack() {
        @Override public void callBack() {
          copyToContext();
        }
      });
    }
  }

  /**
   * 读取应用配置文件
   */
  private JSONObject getAppConfig() {
    // Parses assets/app.json on every call, with no caching.
    return JSON.parseObject(TSLFileUtil.loadAsset("app.json", this));
  }

  interface CacheCallBack{
    void callBack();
  }

  /**
   * 显示页面
   */
  private void showTeslaPage() {
    welcome.setVisibility(View.GONE);
    TSLConfig config = TSLConfigUtil.getTSLConfigByPackage("index");
    // An empty start_page in the index config falls back to index.js.
    mUri = Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + (TextUtils.isEmpty(config.start_page) ? "index.js" : config.start_page)));
    loadUrl(mUri.toString());
  }

  /**
   * 检查隐私协议
   */
  private void onPermission(CacheCallBack cacheCallBack) {
    // Environment names a key in EnvironmentSettings. Under that key, hosts.privacyUrl gives the
    // API base and JSVersion.TeslaAppId gives softId as "tsl" plus that id.
    JSONObject config = getAppConfig();
    JSONObject envSet = config.getJSONObject("EnvironmentSettings");
    String env = config.getString("Environment");
    JSONObject cf = envSet.getJSONObject(env);
    JSONObject hosts = cf.getJSONObject("hosts");
    api = hosts.getString("privacyUrl");
    JSONObject version = cf.getJSONObject("JSVersion");
    softId = "tsl" + version.getString("TeslaAppId");
    PrivacyCheckUtils.checkPrivacy(this,api +
        "/privacy/agreement/get_privacy_agreement", softId,
        UdidUtil.getVersionName(this), false, new PrivacyCallBack() {
          @Override
          public void onAgree(org.json.JSONObject jsonObject) {
            // On agreement, the acceptance is recorded with the server, and the id and version are
            // stored as a JSON string under ZJ_PRIVACY before startup continues.
            PrivacyCheckUtils.agreePrivacy(WelcomeActivity.this,
                api + "/privacy/agreement/add_privacy_agreement_record", softId,
                jsonObject.optString("id"));
            VersionInfo info = new VersionInfo(jsonObject.optString("id"), jsonObject.optString("version"));
            SharedPreferencesUtil.put("ZJ_PRIVACY", info.toString());
            cacheCallBack.callBack();
          }

          @Override
          public void onDisagree() {
            // Declining closes the screen, so no page is loaded.
            WelcomeActivity.this.finish();
          }

          @Override
          public void onClickPrivacy(String privacyUrl) {
            startActivity(new Intent(WelcomeActivity.this, WebClientActivity.class)
                .putExtra("url", privacyUrl).putExtra("type", 2));
          }

          @Override public void onClickUserAgreement(String userAgreementUrl) {

          }

          // When the server returns no agreement data, startup continues as if the user had
          // agreed.
          @Override public void onDataNull() {
            cacheCallBack.callBack();
          }


        });
  }

  // 拷贝到data目录  并解压到相应目录下
  private void copyToContext() {
    try {
      // For each zip under assets/pkg, the file is copied to its package zip path and unpacked
      // into a directory named after the file without ".zip". For example, pkg/index.zip becomes
      // package "index". The unpack streams are merged, so onComplete fires once all have
      // finished, or at once if there are no zips.
      TSLRxjavaUtil.requestPermissionByFirstStep(WelcomeActivity.this, true, BaseApplication.getPermissions())
          .flatMap(b -> {
            String[] files = WelcomeActivity.this.getAssets().list("pkg");
            List<ObservableSource<String>> observables = new ArrayList<>();
            for (String file : files) {
              if (file.endsWith(".zip")) {
                String packageName = file.substring(0, (file.length() - 4));
                TSLFileUtil.copyZipFileFromAssetsDataToContext(WelcomeActivity.this, packageName, "pkg/" + file);
                observables.add(TSLRxjavaUtil.doUnArchiver(TSLFileUtil.getPackageZipFielPath(packageName), TSLFileUtil.getPackageDir(packageName)));
              }
            }

            return Observable.merge(observables);
          })
          .subscribe(
              new TSLObserver<String>() {
                @Override
                public void onComplete() {
                  // indexVersion is recorded only on full success, which marks the cache as
                  // current for the next launch.
                  showTeslaPage();
                  try {
                    SharedPreferencesUtil.put("indexVersion",getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                  } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                  }
                }

                @Override
                public void onError(Throwable e) {
                  // After a failure the page is still shown two seconds later. indexVersion stays
                  // unwritten, so the next launch copies again.
                  super.onError(e);
                  WXLogUtils.w("下载zip"+e.getMessage());
                  Toaster.showLong(WelcomeActivity.this,"权限未开放会导致部分功能无法正常使用");
                  new Handler().postDelayed(new Runnable(){
                    public void run() {
                      //2秒后跳转，不记录版本号，下次启动重新拷贝
                      showTeslaPage();
                    }
                  }, 2000);

                }

                @Override
                public void onNext(String s) {

                }
              });

    } catch (Exception e) {
      // Exceptions thrown while building the chain are only printed, and no page is shown.
      e.printStackTrace();
    }
  }



}
