/*
 * Weex module with three JS methods that open web pages in native activities. justInit and
 * pushToYiLianService ask QbSdk to initialise the X5 core unless BaseApplication.initX5 says it
 * has already finished. pushToYiLianService waits for the core-finished callback before opening
 * the page, while gotoPage opens it at once. The page map needs a "url" entry and also passes on
 * "name" and "finishurl".
 */
package com.lanrelor.drws_base;

import android.content.Intent;
import android.util.Log;

import com.obmerex.collect.activitys.WebClientActivity;
import com.obmerex.collect.yilianWebView.WebViewActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class YiLianModule extends WXModule {

    @JSMethod
    public void justInit() {
        Log.d("YiLianModule", "init start");
        // A second call made before the first init finishes still sees false and requests init
        // again.
        if (!BaseApplication.initX5) {
            QbSdk.initX5Environment(mWXSDKInstance.getContext().getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.d("YiLianModule", "init end");
                    BaseApplication.initX5 = true;
                }

                @Override
                public void onViewInitFinished(boolean b) {

                }
            });
        }
    }

    @JSMethod
    public void pushToYiLianService(HashMap<String,String> map) {
        Log.d("YiLianModule", "push start");
        // After the core is ready, gotoPage runs straight away; otherwise it runs inside the init
        // callback, so the page opens only once X5 has loaded.
        if (!BaseApplication.initX5) {
            QbSdk.initX5Environment(mWXSDKInstance.getContext().getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.d("YiLianModule", "push end");
                    BaseApplication.initX5 = true;
                    gotoPage(map);
                }

                @Override
                public void onViewInitFinished(boolean b) {

                }
            });
        } else {
            gotoPage(map);
        }
    }
    @JSMethod
    public void gotoPage(HashMap<String, String> map) {

        Log.d("YiLianModule", "goto");
        // URLs containing the given domain open in WebViewActivity with title and url. Every other
        // URL opens in WebClientActivity, which also gets finishurl as finish_url. A map without
        // "url" throws a NullPointerException here.
        if(map.get("url").contains("h5.yilian.example")){
            mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), WebViewActivity.class).putExtra("WEBVIEW_TITLE", map.get("name")).putExtra("WEBVIEW_URL", map.get("url"))
            );
        }else{
            mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), WebClientActivity.class)
                    .putExtra("name", map.get("name"))
                    .putExtra("url", map.get("url"))
                    .putExtra("finish_url",map.get("finishurl"))

            );
        }



    }

}
