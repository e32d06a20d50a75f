package com.lanrelor.mrdc.teslacore.tesladb;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One open helper per database name: the first helper given for a name is kept and its database
 * is handed out to every later caller of that name.
 */
public class DatabaseManager {

    private static final Map<String, DatabaseManager> managers = new HashMap<>();
    private final SQLiteOpenHelper helper;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        DatabaseManager manager = managers.get(helper.getDatabaseName());
        if (manager == null) {
            manager = new DatabaseManager(helper);
            managers.put(helper.getDatabaseName(), manager);
        }
        return manager;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }
}
