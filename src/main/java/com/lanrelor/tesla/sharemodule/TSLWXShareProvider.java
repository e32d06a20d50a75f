/*
 * Registers the Weex module WXShareModule under the name "tsl-wxshare" from the onCreate of a
 * ContentProvider, which Android runs at application start before Application.onCreate.
 */
package com.lanrelor.tesla.sharemodule;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

public class TSLWXShareProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // A WXException is only logged, and onCreate still reports success, so the app starts
        // without the module.
        try {
            WXSDKEngine.registerModule("tsl-wxshare", WXShareModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The data methods are empty stubs: the provider is used only for its startup hook and holds
     * no data.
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
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
