// Stand-in for WCDB's DatabaseErrorHandler (native core can't load on a JVM).
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);
}
