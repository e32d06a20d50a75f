/*
 * Turns Wi-Fi requests from a JSON-based caller into calls on the shared WifiUtil instance, and
 * reports each outcome through the TSLCallAdapterInterface callback it is given. Every method gets
 * WifiUtil from the application context and then runs one operation. startWifi, stopWifi and
 * cancelAutoConnect report success as soon as their call returns. connectWifi and scanWifi report
 * only when WifiUtil invokes the listener they pass in. scanWifi flattens each ScanResult into a
 * plain map before returning the list.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLWifiAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.wifi.ConnectionSuccessListener;
import com.lanrelor.mrdc.teslacore.util.wifi.ScanResultsListener;
import com.lanrelor.mrdc.teslacore.util.wifi.WifiUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSLWifiAdapterIml implements TSLWifiAdapterInterface {
	@Override
	public void startWifi(Context context, JSONObject jsonObject, final TSLCallAdapterInterface tslCallBack) {
		WifiUtil wifiUtil = WifiUtil.getInstance(context.getApplicationContext());
		wifiUtil.setEnabled(true);
		// Success is reported once setEnabled returns; the message does not confirm the radio's
		// actual state.
		tslCallBack.success("wifi opened");
	}
	
	@Override
	public void stopWifi(Context context, JSONObject jsonObject, final TSLCallAdapterInterface tslCallBack) {
		WifiUtil mWifiUtil = WifiUtil.getInstance(context.getApplicationContext());
		mWifiUtil.setEnabled(false);
		tslCallBack.success("wifi closed");
	}
	
	@Override
	public void connectWifi(Context context, JSONObject jsonObject, final TSLCallAdapterInterface tslCallBack) {
		// Both ssid and bssid must be present. password is optional, and fastjson's getString
		// yields null when the key is missing.
		if (!jsonObject.containsKey("ssid") || !jsonObject.containsKey("bssid")) {
			tslCallBack.error("epic fail");
		} else {
			WifiUtil mWifiUtil = WifiUtil.getInstance(context.getApplicationContext());
			// No result is sent when this method returns; the callback fires from isSuccessful,
			// with false mapped to the same error text as missing keys.
			mWifiUtil.findAndConnect(jsonObject.getString("ssid"), jsonObject.getString("bssid"), jsonObject.getString("password"), new ConnectionSuccessListener() {
				@Override
				public void isSuccessful(boolean success) {
					if (success) {
						tslCallBack.success("connect success");
					} else {
						tslCallBack.error("epic fail");
					}
				}
			});
		}
	}
	
	@Override
	public void scanWifi(Context context, JSONObject jsonObject, final TSLCallAdapterInterface tslCallBack) {
		WifiUtil mWifiUtil = WifiUtil.getInstance(context.getApplicationContext());
		mWifiUtil.reScanAndLoadWifiList(new ScanResultsListener() {
			@Override
			public void onError(JSONObject result) {
				tslCallBack.error(result);
			}
			
			@Override
			public void onScanResults(List<ScanResult> scanResults, int scanType) {
				// Each ScanResult becomes one map, and the list keeps the order WifiUtil delivered
				// them in.
				List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
				HashMap<String,Object> mapTmp;
				for (ScanResult result : scanResults) {
					mapTmp = new HashMap<String,Object>();
					mapTmp.put("ssid", result.SSID);
					mapTmp.put("bssid", result.BSSID);
					mapTmp.put("capabilities", result.capabilities);
					mapTmp.put("frequency", result.frequency);
					mapTmp.put("level", result.level);
					mapTmp.put("describeContents", result.describeContents());
					// These four fields exist only from API 23, so older devices get maps without
					// them. is80211mcResponder is stored as a string, while isPasspointNetwork
					// stays a boolean.
					if (Build.VERSION.SDK_INT >= 23) {
						mapTmp.put("operatorFriendlyName", result.operatorFriendlyName);
						mapTmp.put("venueName", result.venueName);
						mapTmp.put("is80211mcResponder", String.valueOf(result.is80211mcResponder()));
						mapTmp.put("isPasspointNetwork", result.isPasspointNetwork());
					}
					res.add(mapTmp);
				}
				
				HashMap<String,Object> resp = new HashMap<String,Object>();
				resp.put("data", res);
				// Only SCAN_TYPE_SCAN maps to "scan"; any other scanType value is labelled
				// "connected".
				resp.put("type", scanType == WifiUtil.SCAN_TYPE_SCAN ? "scan" : "connected");
				resp.put("errMsg", "scanWifi:ok");
				tslCallBack.success(resp);
			}
		});
	}
	
	@Override
	public void cancelAutoConnect(Context context, JSONObject jsonObject, TSLCallAdapterInterface tslCallBack) {
		WifiUtil wifiUtil = WifiUtil.getInstance(context.getApplicationContext());
		// Success is reported unconditionally after disconnect returns.
		wifiUtil.disconnect();
		tslCallBack.success("cancelAutoConnect success");
	}
}
