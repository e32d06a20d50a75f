/*
 * Stand-in for kerkee's bridge argument (com.kercer:kerkee, not served): one named argument.
 */
package com.kercer.kerkee.bridge;

public class KCArg {
    private final String mName;
    private final Object mValue;

    public KCArg(String name, Object value) {
        mName = name;
        mValue = value;
    }

    public String getArgName() {
        return mName;
    }

    public Object getValue() {
        return mValue;
    }
}
