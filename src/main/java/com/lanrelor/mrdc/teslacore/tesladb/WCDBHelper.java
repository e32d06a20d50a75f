/*
 * SQLiteOpenHelper subclass for WCDB that fixes the schema version at 1, whatever version a caller
 * passes. onCreate and onUpgrade are empty, so no tables are created here; the schema comes
 * entirely from statements callers run through execSQL.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import android.content.Context;

import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class WCDBHelper extends SQLiteOpenHelper {
	/**
	 * Every constructor passes this constant instead of its version argument, so onUpgrade is
	 * never triggered by a caller's version.
	 */
	private static final int localversion = 1;
	
	/**
	 * This constructor also drops the factory argument and passes null.
	 */
	public WCDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, localversion);
	}
	
	public WCDBHelper(Context context, String name, byte[] password, SQLiteCipherSpec cipher, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, password, cipher, factory, localversion, errorHandler);
	}
	
	public WCDBHelper(Context context, String name, byte[] password, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, password, factory, localversion, errorHandler);
	}
	
	public WCDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, localversion, errorHandler);
	}
	
	/**
	 * Left empty, so a new database has no tables until SQL run by callers creates them.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
	
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	
	}
}
