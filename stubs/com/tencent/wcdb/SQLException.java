// Stand-in for WCDB's SQLException (native core can't load on a JVM).
package com.tencent.wcdb;

public class SQLException extends RuntimeException {
    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
