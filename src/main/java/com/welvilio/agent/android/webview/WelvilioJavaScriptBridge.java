package com.welvilio.agent.android.webview;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import welvilio.com.welvilio.agent.android.WebviewMetaReporter;
import welvilio.com.welvilio.agent.android.webview.JsErrorMeta;
import welvilio.com.welvilio.agent.android.webview.WebViewPageMeta;
import welvilio.com.welvilio.agent.android.webview.WebviewPageCache;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The JavaScript interface a WebView page reports to: JS errors and page timings (JSON texts)
 * go to WebviewMetaReporter. A page start time already reported since the last upload is not
 * reported again.
 */
public final class WelvilioJavaScriptBridge
{
  public static final CopyOnWriteArrayList<Long> startTimeList = new CopyOnWriteArrayList<Long>();

  @JavascriptInterface
  public void reportJsError(String json) throws JSONException
  {
    WebviewMetaReporter.getInstance().reportJsError(new JsErrorMeta(new JSONObject(json)));
  }

  @JavascriptInterface
  public void reportPage(String json) throws JSONException
  {
    WebViewPageMeta page = new WebViewPageMeta(new JSONObject(json));
    if (!startTimeList.addIfAbsent(page.getStartTime()))
      return;
    WebviewPageCache.pages.add(page.getUrl());
    WebviewMetaReporter.getInstance().reportPage(page);
  }
}
