/*
 * Weex module that lets JavaScript call execSQL and rawQuery. Each method reads options, fills in
 * a default database name and password, and rejects a missing sql at once. It then runs the
 * adapter from TSLDBModuleManager on a new thread. Adapter results are wrapped by
 * TSLModuleAdapterCallBack and passed to the JS success or error callbacks. Because the adapter
 * comes from the manager, a replacement set there is used by both methods.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;

import java.util.HashMap;

public class TSLDBModule extends WXModule {
	
	@JSMethod(uiThread = false)
	public void execSQL(JSONObject options, final JSCallback successCB, final JSCallback errorCB, final JSCallback progressCB) {
		// A missing dbname becomes "default_db", and a missing password becomes an empty string
		// before getBytes converts it.
		final String name = options.getString("dbname") == null ? "default_db" : options.getString("dbname");
		final String password = options.getString("password") == null ? "" : options.getString("password");
		final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCB, errorCB, progressCB);
		// A missing sql is reported synchronously through errorCB, and no thread is started.
		if (options.getString("sql") == null) {
			callBack.error("execSQL:fail sql is null");
			return;
		}
		final String sql = options.getString("sql");
		// Missing bindArgs becomes an empty array, which the adapter runs as a statement without
		// bindings.
		JSONArray tmpArr = options.getJSONArray("bindArgs") == null ? new JSONArray() : options.getJSONArray("bindArgs");
		final Object[] bindArgs = tmpArr.toArray(new Object[0]);
		// The database work runs on its own thread, so callbacks arrive from that thread rather
		// than the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TSLDBModuleManager.getInstance().getTSLDBAdapter().execSQL(mWXSDKInstance.getContext(), name, password.getBytes(), sql, bindArgs, new DBCallbackInterface() {
					@Override
					public void onSuccess(String msg) {
						// The adapter's message is prefixed, giving text such as "execSQL:ok "
						// followed by the message.
						callBack.success("execSQL:ok " + msg);
					}
					
					@Override
					public void onFail(String msg) {
						callBack.error("execSQL:fail " + msg);
					}
				});
			}
		}).start();
	}
	
	@JSMethod(uiThread = false)
	public void rawQuery(JSONObject options, final JSCallback successCB, final JSCallback errorCB, final JSCallback progressCB) {
		final String name = options.getString("dbname") == null ? "default_db" : options.getString("dbname");
		final String password = options.getString("password") == null ? "" : options.getString("password");
		final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(successCB, errorCB, progressCB);
		if (options.getString("sql") == null) {
			callBack.error("rawQuery:fail sql is null");
			return;
		}
		final String sql = options.getString("sql");
		JSONArray tmpArr = options.getJSONArray("selectionArgs") == null ? new JSONArray() : options.getJSONArray("selectionArgs");
		// Entries must be strings for toArray(new String[0]) to fill the array.
		final String[] selectionArgs = tmpArr.toArray(new String[0]);
		new Thread(new Runnable() {
			@Override
			public void run() {
				TSLDBModuleManager.getInstance().getTSLDBAdapter().rawQuery(mWXSDKInstance.getContext(), name, password.getBytes(), sql, selectionArgs, new DBCallbackInterface() {
					@Override
					public void onSuccess(String msg) {
						HashMap<String, Object> res = new HashMap<String, Object>();
						res.put("errMsg", "ok");
						// The adapter returns JSON array text, which is parsed back so JS receives
						// {errMsg: "ok", data: [rows]}.
						res.put("data", JSON.parseArray(msg));
						callBack.success(res);
					}
					
					@Override
					public void onFail(String msg) {
						callBack.error("rawQuery:fail " + msg);
					}
				});
			}
		}).start();
	}
}
