/*
 * Starts native payments from a held Context. WXPayModel payments go to WeiXinPayUtils. For
 * Alipay, PayTask.pay runs on a worker thread and posts the raw result to payHandler, which parses
 * it and reports a status through the static callBack. That callBack must be set before an Alipay
 * payment starts.
 */
package com.lanrelor.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanrelor.pay.model.ALiPayResult;
import com.lanrelor.pay.model.WXPayModel;
import com.lanrelor.pay.utils.PayFinishCallBack;
import com.lanrelor.pay.utils.WeiXinPayUtils;

import org.json.JSONObject;

public class ZJPayUtils {

	Context activity;
	public static PayFinishCallBack callBack;
	public static final int SDK_PAY_FLAG = 1002;

	public ZJPayUtils(Context activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 微信支付
	 */
	public void PluginWXPayArrayArgu(String callback, JSONObject params) {
		WeiXinPayUtils.onLoadWXPayFinish(activity, new WXPayModel(params));

	}

	/**
	 * 支付宝支付
	 */
	public void PluginAliPayArrayArgu(String callback, final JSONObject params) {

		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask((Activity) activity);
				// Only the sign field is sent as the order string; optString gives an empty string
				// when it is missing.
				String result = alipay.pay(params.optString("sign"), true);
				
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Bound to the thread that built ZJPayUtils, so loadFinish runs there rather than on the
	 * worker thread.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				ALiPayResult payResult = new ALiPayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// Maps result codes to statuses: "9000" gives 0, "8000" gives 1, "4000" gives -1
				// with an install hint, and any other code gives -1 with the memo.
				if (TextUtils.equals(resultStatus, "9000")) {

					callBack.loadFinish(0, payResult.getMemo());// 支付成功

				} else if (TextUtils.equals(resultStatus, "8000")) {

					callBack.loadFinish(1, payResult.getMemo());// 支付处理中

				} else if (TextUtils.equals(resultStatus, "4000")) {

					callBack.loadFinish(-1, "请检查是否已安装支付宝");

				} else {

					callBack.loadFinish(-1, payResult.getMemo());// 支付失败
				}
				break;
			default:
				break;
			}
		};
	};

}
