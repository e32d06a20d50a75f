/*
 * init must run before any other method, since all of them use the same static preferences object.
 * Writes use commit, so they finish on the calling thread and report success.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * One SharedPreferences file for teslacore's key-value storage. Strings, booleans and numbers keep
 * their type; any other value is stored as its toString().
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "tsl_storage";
    private static SharedPreferences sp;

    public static void init(Application application) {
        sp = application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value becomes the string "null"; a Double also ends up here as text.
            editor.putString(key, String.valueOf(value));
        }
        return editor.commit();
    }

    public static Object get(String key) {
        // Returns the stored object with its own type, or null when the key is absent.
        return sp.getAll().get(key);
    }

    public static boolean getBoolean(String key) {
        Object value = get(key);
        // A string "true" in any letter case also counts; a missing key gives
        // String.valueOf(null), which is "null", hence false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public static ArrayList<String> getKeys() {
        // A new list, so changing it does not touch the stored keys.
        return new ArrayList<>(sp.getAll().keySet());
    }

    public static boolean contain(String key) {
        return sp.contains(key);
    }

    public static boolean remove(String key) {
        return sp.edit().remove(key).commit();
    }

    public static boolean removeAll() {
        return sp.edit().clear().commit();
    }
}
