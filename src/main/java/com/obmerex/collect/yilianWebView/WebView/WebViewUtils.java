/*
 * Configures the page WebView and routes the URLs it loads. interceptMethod decodes a rubik-x URL
 * into a JSON request for callPluginMethod to dispatch to WebJSUtils. It hands another non-http
 * scheme to the system and loads http or https in place. replace serves matching resource URLs
 * from files under getResourceDir.
 */
package com.obmerex.collect.yilianWebView.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.lanrelor.pay.model.PGMethodModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WebViewUtils {

	public static final String TAG = "WebViewUtils";
	
	public static final String APP_NAME = "app_name";


	//URL
	public String RESOURCE_HTTP = "http://resources.app.example";
	
	//UA
	
	public String USER_AGENT = "rubikui";

	public String GO_HOME  = "rubikui";

	/**
	 * 初始化页面通用设置
	 * 
	 * @param webview
	 */
	@SuppressLint("JavascriptInterface")
	public void initWapView(WebView webview) {
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Replaces each Android token in the default user agent with USER_AGENT.
		String userAgentString = webSettings.getUserAgentString().replace("Android", USER_AGENT);
		webSettings.setUserAgentString(userAgentString);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		// Network images are blocked, so pages render without remote images while this setting
		// holds.
		webSettings.setBlockNetworkImage(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		// 设置应用程序缓存
		webSettings.setAppCacheEnabled(true);
		webSettings.setGeolocationEnabled(true);
		//不保存表单数据
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		if (webview.getContext() != null) {
			webSettings.setAppCachePath(webview.getContext().getCacheDir().getAbsolutePath());
		}
	}

	public WebResourceResponse replace(Context context, WebResourceResponse webResourceResponse, String url) throws IOException {
		if (url.startsWith("http://resources.app.example")) {
			// Cuts by the length of RESOURCE_HTTP, so the prefix literal above and that field must
			// stay equal. For example, the prefix plus /css/a.css maps to getResourceDir() plus
			// /css/a.css.
			String resourcePath = url.substring(RESOURCE_HTTP.length());
			File resourceFile = new File(getResourceDir() + resourcePath);
			if (resourceFile.exists()) {
				FileInputStream inputStream = new FileInputStream(resourceFile);

				// Every local hit is served as text/css in UTF-8 whatever its extension. The
				// stream passes to the response and is not closed here.
				webResourceResponse = new WebResourceResponse("text/css", "UTF-8", inputStream);
			}
		}
		// A URL without the prefix, or with no local file, returns the response passed in, which
		// may be null.
		return webResourceResponse;
	}

	/**
	 * 获取资源路径
	 * 
	 */
	public static String getResourceDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ APP_NAME + File.separator + "resource" ;
	}

	/**
	 * Android协议 用于拦截js方法调用
	 */
	public void interceptMethod(WebJSUtils weJSUtils,WebView mWebView, String content) {
		// 形如 rubik-x:{"method":...,"params":{...}}，去掉前缀 "rubik-x:" 后解析
		if (content.startsWith("rubik-x")) {
			try {
				// Decoding comes first, so an encoded prefix character is restored. substring(8)
				// then drops the 8 characters of rubik-x: before parsing.
				content = URLDecoder.decode(content, "UTF-8").substring(8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				JSONObject json = new JSONObject(content);
				PGMethodModel model = new PGMethodModel(json);
				callPluginMethod(weJSUtils,model);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (!content.startsWith("http:") && !content.startsWith("https:")) {
			try {
				// An exception here, such as when no app handles the scheme, is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
				mWebView.getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mWebView.loadUrl(content);
		}
	}

	private void callPluginMethod(WebJSUtils weJSUtils,PGMethodModel model) {
		// Matching is by exact method name. Any other name is ignored and no callback is sent.
		if("PluginAliPayArrayArgu".equals(model.method)){
			weJSUtils.PluginAliPayArrayArgu(model.params, model.callback);
		}else if("PluginWXPayArrayArgu".equals(model.method)){
			weJSUtils.PluginWXPayArrayArgu(model.params, model.callback);
		}else if("PluginShareArgu".equals(model.method)) {
			weJSUtils.PluginShareArgu(model.params, model.callback);
		}
	}





}
