/*
 * Contract for running a statement or a query against a named, password-keyed database, with
 * results sent to a callback.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import android.content.Context;

public interface TSLDBAdapterInterface {
	void execSQL(Context context, String dbName, byte[] password, String sql, Object[] bindArgs, DBCallbackInterface callBack);
	
	void rawQuery(Context context, String dbName, byte[] password, String sql, String[] selectionArgs, DBCallbackInterface callBack);
}
