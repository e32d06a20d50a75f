/*
 * Success and failure callbacks for database operations, each carrying a message.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

public interface DBCallbackInterface {
	void onSuccess(String msg);
	
	void onFail(String msg);
}
