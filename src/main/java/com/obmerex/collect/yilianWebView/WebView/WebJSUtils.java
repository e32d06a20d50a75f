/*
 * Bridges page-side plugin calls to native code and sends results back to the page as JavaScript.
 * WebViewUtils calls a Plugin method here. The WeChat one copies the order fields into two payment
 * objects and starts payment. Replies go through the static request method, which posts a
 * javascript: URL to the shared WebView. The WebView, PackBackUtils and callback are static, so
 * each new instance replaces those set by the one before.
 */
package com.obmerex.collect.yilianWebView.WebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.obmerex.collect.yilianWebView.pay.PrepayInfo;
import com.obmerex.collect.yilianWebView.pay.WX_App;
import com.obmerex.collect.yilianWebView.pay.weixinpay.WxPayUtil;
import com.obmerex.collect.yilianWebView.utils.PackBackUtils;
import com.tencent.smtt.sdk.WebView;
import com.lanrelor.pay.model.WXPayModel;
import com.lanrelor.pay.utils.WeiXinPayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方法处理入口
 * 
 */
public class WebJSUtils {
	
	/**
	 * Created when the class loads with no Looper given, so it binds to the loading thread's
	 * Looper. That thread must have one, normally the main thread, and every posted script runs
	 * there.
	 */
	private static Handler mHandler = new Handler();
	public static final String BARCODE = "barcode";
	public static final String TAG = "WebJSUtils";
	private Context context;
	private static WebView mWebView;
	/**
	 * 请求动态扫描
	 */
	public static final int REQUEST_FOR_SCAN = 1000;
	/**
	 * 实时视频识别
	 */
	public static final int REQUEST_FOR_VIDIO = 1004;
	private static PackBackUtils packBackUtils;
	
    

	public WebJSUtils(Context context, WebView mwebView) {
		this(context,null,mwebView);
	}

	public WebJSUtils(Context context,Fragment fragment,WebView mwebView) {
		this.context = context;
        // The field is static, so the last constructed instance decides which WebView request
        // writes to.
        mWebView = mwebView;
        //微信回调接口初始化
		packBackUtils = new PackBackUtils(this);
	}

	
	public void PluginShareArgu(JSONObject params, String callback) {
		

	}

	/**
	 * 组合参数 支付宝
	 * @param params
	 * @param callback
	 */
	public void PluginAliPayArrayArgu(JSONObject params, String callback) {
		
	}

	public static String weixin_pay_id;
	public static String WXCallback;

	//组合参数 微信
	public void PluginWXPayArrayArgu(JSONObject params, String callback) {
		// Stored before parsing, so it is set even when a key below is missing.
		WXCallback = callback;
		PrepayInfo body = new PrepayInfo();
        WX_App wx_app = new WX_App();
		WXPayModel model=new WXPayModel(params);
		try {
			// Each getString throws JSONException if its key is absent. The catch only logs it, so
			// no payment starts, though weixin_pay_id may already hold the new appid.
			weixin_pay_id=params.getString("appid");
			wx_app.setAppId(params.getString("appid"));
            wx_app.setPartnerid(params.getString("partnerid"));
            wx_app.setPrepayid(params.getString("prepayid"));
            wx_app.setNoncestr(params.getString("noncestr"));
            wx_app.setTimestamp(params.getString("timestamp"));
            wx_app.setSign(params.getString("sign"));
			model.appid = wx_app.getAppId();
			model.partnerid = wx_app.getPartnerid();
			model.prepayid = wx_app.getPrepayid();
			model.noncestr = wx_app.getNoncestr();
			model.timestamp = wx_app.getTimestamp();
			model.sign = wx_app.getSign();
			model.wx_package="Sign=WXPay";

            body.setWx_app(wx_app);
            WxPayUtil.weixinpay2(body);
			weixin_pay_id = model.appid;
			// The cast requires the Context given to the constructor to be an Activity. A
			// ClassCastException here is not caught.
			WeiXinPayUtils.onLoadWXPayFinish((Activity) context, model);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static PackBackUtils getPackBackUtils() {
		return packBackUtils;
	}
	public static void request(final String name, final JSONObject result) {

		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Skips a blank name and a null or key-less result. For example, name cb with
				// {"R":"200"} loads javascript:cb({"R":"200"}).
				if (name != null && name.trim().length() > 0 && result != null && result.length() > 0) {
					mWebView.loadUrl("javascript:" + name + "(" + result + ")");
				}
			}
		});
		
	}

	private String format(int x) {
		String s = "" + x;
		// Pads one character to two: 5 gives 05 and 12 stays 12. -5, already two characters long,
		// stays -5.
		return s.length() == 1 ? "0" + s : s;
	}
	
	class DefaultDialogListener implements DialogInterface.OnClickListener{
		String callback;
		public DefaultDialogListener(String callback){
			this.callback=callback;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			boolean confirmed=false;
			// Only the positive button counts as confirmed. Negative, neutral or list clicks all
			// report false.
			if(which == DialogInterface.BUTTON_POSITIVE){
				confirmed=true;
			}
			JSONObject res = new JSONObject();
			try {
				res.put("R", "200");
				res.put("alert_status", confirmed);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WebJSUtils.request(callback, res);
		}
		
	}

	
	
	private Dialog loadingDialog;
	String loginTargetPatient;

	

	
	
	


}
