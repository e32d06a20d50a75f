/*
 * A ContentProvider used only for its onCreate, which registers TSLDBModule with Weex under the
 * name "tsl-db". Android creates providers during app startup, so the module is registered before
 * application code runs. The query, insert, update, delete and getType methods serve no data: they
 * return null or 0.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

public class TSLDBProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		try {
			// If registration fails, the exception is only printed, and onCreate still returns
			// true.
			WXSDKEngine.registerModule("tsl-db", TSLDBModule.class);
		} catch (WXException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Nullable
	@Override
	public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
		return null;
	}
	
	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}
	
	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
		return null;
	}
	
	@Override
	public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
		return 0;
	}
}
