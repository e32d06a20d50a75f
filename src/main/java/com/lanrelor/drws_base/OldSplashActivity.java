/*
 * Opened with a data URI, this screen plays a 1.5 s scale-and-rotate animation and picks from the
 * URI's ending how to fetch the "index" package. The three choices are a binary patch merged into
 * the current zip, a full zip, or a JS page with its app.json config. Each path first requests the
 * application's permissions and then downloads on an io thread. It unpacks where needed, loads the
 * config, opens TSLCoreWXPageActivity with the page, forwarding any push_content extra, and
 * finishes itself. TSLGlobal.HOST is derived from the URI before any download, and the config path
 * builds its address from it.
 */
package com.lanrelor.drws_base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.TSLGlobal;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.mrdc.tslpatch.TSLPatchUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 带有旋转放大动画的首页
 */
public class OldSplashActivity extends AppCompatActivity {
  private String TAG = "OldSplashActivity";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_splash);

    View contentView = findViewById(R.id.fullscreen_content);
    // Both animations pivot on the view's centre (0.5 relative to itself), growing from zero to
    // full size while turning one full circle. AnimationSet(false) keeps each child's own
    // interpolator, and setDuration gives both 1500 ms.
    ScaleAnimation sca = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    AnimationSet as = new AnimationSet(false);
    as.addAnimation(sca);
    as.addAnimation(ra);
    as.setDuration(1500);
    contentView.startAnimation(as);

    Uri uri = getIntent().getData();
    TSLGlobal.HOST = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).build().toString();
    String address = uri.toString();
    // "patch.zip" must be tested before the plain "zip" ending, because a patch address also ends
    // in zip. An address matching none of the three endings starts no download, and the screen
    // stays open after the animation.
    if (address.endsWith("patch.zip")) {
      downloadPatchFile(address);
    } else if (address.endsWith("zip")) {
      downloadFile(address);
    } else if (address.endsWith("js")) {
      downloadConfiFile(address);
    }
  }

  /**
   * Downloads the patch to the index patch path and runs bspatch on it against the existing index
   * zip, writing newIndex.zip into the package directory. That new zip is then unpacked in place.
   */
  private void downloadPatchFile(String address) {
    TSLRxjavaUtil.requestPermissionByFirstStep(OldSplashActivity.this, BaseApplication.getPermissions())
        .flatMap(b -> {
          return TSLRxjavaUtil.downloadFile(address, TSLFileUtil.getPackagePatchFilePath("index"));
        })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .flatMap(s -> {
          // Only a bspatch result of 0 passes the merged zip's path on. Any other result becomes
          // an error, so the chain skips straight to onError and nothing is unpacked.
          int res = TSLPatchUtil.getInstance()
              .bspatch(TSLFileUtil.getPackageZipFielPath("index"), TSLFileUtil.getPackageDir("index")+"newIndex.zip", s);
          if (res == 0) {
            return Observable.just(TSLFileUtil.getPackageDir("index")+"newIndex.zip");
          } else {
            return Observable.error(new Throwable("合并差分包出错"));
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(s -> {
          return TSLRxjavaUtil.doUnArchiver(s, TSLFileUtil.getPackageDir("index"));
        })
        .subscribe(new TSLObserver<String>() {
          @Override
          public void onNext(@NonNull String s) {

            // loadConfig runs before getStartPage so the start page name comes from the freshly
            // unpacked config.
            TSLConfigUtil.loadConfig("");
            Intent intent = new Intent(OldSplashActivity.this, TSLCoreWXPageActivity.class);
            intent.setData(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + TSLConfigUtil.getStartPage("index"))));
            intent.putExtra("from", "splash");
            if (getIntent().getStringExtra("push_content") != null) {
              WXLogUtils.w("OldSplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
              intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
            }
            startActivity(intent);
            OldSplashActivity.this.finish();
          }

          // On any failure (permission, download, merge or unpack) the screen closes without
          // opening a page.
          @Override
          public void onError(Throwable e) {
            super.onError(e);
            OldSplashActivity.this.finish();
          }
        });
  }

  /**
   * Only app.json is fetched, from HOST plus a fixed path. The page itself is opened from the
   * original remote address rather than a local file.
   */
  private void downloadConfiFile(String address) {
    TSLRxjavaUtil.requestPermissionByFirstStep(OldSplashActivity.this, BaseApplication.getPermissions())
        .flatMap(b -> {
          return TSLRxjavaUtil.downloadFile(TSLGlobal.HOST + "/dist/index/app.json", TSLFileUtil.getPackageConfigFilePath("index"));
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new TSLObserver<String>() {
          @Override
          public void onNext(@NonNull String s) {

            TSLConfigUtil.loadConfig("");
            Intent intent = new Intent(OldSplashActivity.this, TSLCoreWXPageActivity.class);
            intent.setData(Uri.parse(address));
            intent.putExtra("from", "splash");
            if (getIntent().getStringExtra("push_content") != null) {
              WXLogUtils.w("OldSplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
              intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
            }
            startActivity(intent);
            OldSplashActivity.this.finish();
          }

          // Unlike the zip paths, a failed config download still opens the remote page, just
          // without calling loadConfig.
          @Override
          public void onError(Throwable e) {
            super.onError(e);
            Intent intent = new Intent(OldSplashActivity.this, TSLCoreWXPageActivity.class);
            intent.setData(Uri.parse(address));
            intent.putExtra("from", "splash");
            if (getIntent().getStringExtra("push_content") != null) {
              WXLogUtils.w("OldSplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
              intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
            }
            startActivity(intent);
            OldSplashActivity.this.finish();
          }
        });
  }


  /**
   * Downloads the full package to the index zip path and unpacks that fixed path. The value passed
   * down from the download step is not used.
   */
  public void downloadFile(String address) {
    TSLRxjavaUtil.requestPermissionByFirstStep(OldSplashActivity.this, BaseApplication.getPermissions())
        .flatMap(b -> {
          WXLogUtils.w("下载zip" + b.toString());
          return TSLRxjavaUtil.downloadFile(address, TSLFileUtil.getPackageZipFielPath("index"));
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(s -> {
          return TSLRxjavaUtil.doUnArchiver(TSLFileUtil.getPackageZipFielPath("index"), TSLFileUtil.getPackageDir("index"));
        })
        .subscribe(new TSLObserver<String>() {
          @Override
          public void onNext(@NonNull String s) {

            // Same hand-off as the patch path: the start page resolves against the unpacked index
            // directory.
            TSLConfigUtil.loadConfig("");
            Intent intent = new Intent(OldSplashActivity.this, TSLCoreWXPageActivity.class);
            intent.setData(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + TSLConfigUtil.getStartPage("index"))));
            intent.putExtra("from", "splash");
            if (getIntent().getStringExtra("push_content") != null) {
              WXLogUtils.w("OldSplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
              intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
            }
            startActivity(intent);
            OldSplashActivity.this.finish();
          }

          @Override
          public void onError(Throwable e) {
            // A failed download or unpack is logged with its message, and the screen closes
            // without opening a page.
            super.onError(e);
            WXLogUtils.w("下载zip" + e.getMessage());
            OldSplashActivity.this.finish();
          }
        });
  }
}
