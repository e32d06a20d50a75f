/*
 * Runs one SQL statement per call against a WCDB database identified by name and password,
 * reporting through DBCallbackInterface. Each call builds a fresh WCDBHelper whose corruption
 * handler reports "db is broken", and gets the database through DatabaseManager. It wraps the work
 * in a transaction that always ends in finally. execSQL sends a fixed success message. rawQuery
 * serialises the rows to JSON array text.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLAdapterIml;

public class TSLDBAdapterIml extends TSLAdapterIml implements TSLDBAdapterInterface {
	
	public TSLDBAdapterIml() {
		super();
	}
	
	@Override
	public void execSQL(Context context, String dbName, byte[] password, String sql, Object[] bindArgs, final DBCallbackInterface callBack) {
		// The version 0 passed here has no effect, because WCDBHelper always passes its own
		// version 1 to the superclass.
		WCDBHelper helper = new WCDBHelper(
				context.getApplicationContext(),
				dbName,
				password,
				null,
				0,
				new DatabaseErrorHandler() {
					@Override
					public void onCorruption(SQLiteDatabase dbObj) {
						if (callBack != null) {
							callBack.onFail("db is broken");
						}
					}
				}
		);
		SQLiteDatabase database = DatabaseManager.getInstance(helper).getReadableDatabase();
		database.beginTransaction();
		try {
			// bindArgs must not be null; an empty array runs the statement without bindings.
			if (bindArgs.length == 0) {
				database.execSQL(sql);
			} else {
				database.execSQL(sql, bindArgs);
			}
			// Marking the transaction successful before the callback lets endTransaction commit
			// it. On SQLException the mark is skipped, so endTransaction rolls back.
			database.setTransactionSuccessful();
			if (callBack != null) {
				callBack.onSuccess("执行成功");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			if (callBack != null) {
				callBack.onFail(e.getMessage());
			}
		} finally {
			database.endTransaction();
		}
	}
	
	@Override
	public void rawQuery(Context context, String dbName, byte[] password, String sql, String[] selectionArgs, final DBCallbackInterface callBack) {
		WCDBHelper helper = new WCDBHelper(
				context.getApplicationContext(),
				dbName,
				password,
				null,
				0,
				new DatabaseErrorHandler() {
					@Override
					public void onCorruption(SQLiteDatabase dbObj) {
						if (callBack != null) {
							callBack.onFail("db is broken");
						}
					}
				}
		);
		SQLiteDatabase database = DatabaseManager.getInstance(helper).getWritableDatabase();
		database.beginTransaction();
		Cursor cursor = null;
		try {
			// An empty selectionArgs array is passed as null, meaning no bindings.
			cursor = database.rawQuery(sql, selectionArgs.length == 0 ? null : selectionArgs);
			JSONArray reJsonArr = new JSONArray();
			while (cursor.moveToNext()) {
				JSONObject reJsonObj = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read as a string, so a row (id 1, name a) becomes
					// {"id":"1","name":"a"}.
					reJsonObj.put(cursor.getColumnName(i), cursor.getString(i));
				}
				reJsonArr.add(reJsonObj);
			}
			database.setTransactionSuccessful();
			if (callBack != null) {
				callBack.onSuccess(reJsonArr.toJSONString());
			}
		} catch (SQLException e) {
			if (callBack != null) {
				callBack.onFail(e.getMessage());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The cursor is closed before the transaction ends, including when the query throws.
			database.endTransaction();
		}
	}
}
