/*
 * Uses the provider mechanism only as a startup hook: the platform creates registered providers
 * while the app process starts. So onCreate sets up the IM module manager with the application
 * context, then the call module, before any activity runs. Every data operation returns null or 0.
 */
package com.lanrelor.mrdc.call;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrelor.mrdc.teslaimnew.TIMV2ModuleManager;

public class TSLIMModuleProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		// The cast relies on the provider's context being the Application instance.
		TIMV2ModuleManager.initContext((Application) this.getContext());//部分注册TIM
		TSLCallModule.init();
		return true;
	}

	@Nullable
	@Override
	public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
	                    @Nullable String[] selectionArgs, @Nullable String sortOrder){
		return null;
	}

	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}

	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
		return null;
	}

	@Override
	public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs){
		return 0;
	}

	@Override
	public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
	                  @Nullable String[] selectionArgs) {
		return 0;
	}
}
