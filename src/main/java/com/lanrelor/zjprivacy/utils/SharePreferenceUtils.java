/*
 * Reads and writes string, int and boolean values in one private preferences file named after the
 * app's package. Writes use commit, which saves synchronously on the calling thread, and the
 * commit result is ignored. Missing keys read as "", 0 or false, unless an overload that takes its
 * own default is used.
 */
package com.lanrelor.zjprivacy.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    public static void store(Context context, String key, String value) {
        // All callers share this one file. The privacy checks keep their keys apart by prefix and,
        // in PrivacyCheckUtils, by a hospitalId suffix.
        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = spf.edit();
        sp.putString(key, value).commit();
    }

    public static String get(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The empty default is what the privacy checks treat as a notice not yet accepted.
        return spf.getString(key, "");
    }

    public static void storeInt(Context context, String key, int value) {
        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = spf.edit();
        sp.putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return spf.getInt(key, 0);
    }

    public static void storeBoolean(Context context, String key, Boolean value) {
        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = spf.edit();
        sp.putBoolean(key, value).commit();
    }

    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return spf.getBoolean(key, false);
    }

    public static String get(Context context, String key, String defaultDate) {
        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return spf.getString(key, defaultDate);
    }

    public static Boolean getBoolean(Context context, String key, boolean isAutoLogin) {
        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return spf.getBoolean(key, isAutoLogin);
    }
}
