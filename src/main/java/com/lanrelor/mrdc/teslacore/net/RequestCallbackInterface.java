/*
 * Request outcome callbacks, each given a message, status code and OkHttp headers.
 */
package com.lanrelor.mrdc.teslacore.net;

import okhttp3.Headers;

public interface RequestCallbackInterface {
	void onSuccess(String msg, int code, Headers headers);
	
	void onFail(String msg, int code, Headers headers);
}
