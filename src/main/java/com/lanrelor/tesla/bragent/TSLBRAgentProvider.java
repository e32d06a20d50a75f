/*
 * Content provider used only to register BRAgentModule with Weex under the name "tsl-bragent" when
 * the process starts; it stores no data.
 */
package com.lanrelor.tesla.bragent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

public class TSLBRAgentProvider extends ContentProvider {
    /**
     * A provider listed in the manifest is created at app startup before Application.onCreate, so
     * the module is registered early.
     */
    @Override
    public boolean onCreate() {
        try {
            WXSDKEngine.registerModule("tsl-bragent", BRAgentModule.class);
        } catch (WXException e) {
            // A registration failure is only printed; true is still returned, so the provider
            // loads without the module.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Every data operation is a no-op returning 0 or null.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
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

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
