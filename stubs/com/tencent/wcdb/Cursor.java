// Stand-in for WCDB's Cursor (WCDB is served, but its native SQLCipher core can't load on a JVM):
// an android.database.Cursor.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
