// Stand-in for WCDB's SQLiteCipherSpec (native core can't load on a JVM). Android's SQLite has no
// cipher, so the spec is accepted and not used.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
}
