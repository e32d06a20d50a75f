/*
 * Stand-in for kerkee's KCArgList (com.kercer:kerkee, not served): the arguments of a bridge call.
 */
package com.kercer.kerkee.bridge;

import java.util.ArrayList;
import java.util.List;

public class KCArgList {
    private final List<KCArg> mArgs = new ArrayList<>();

    void add(KCArg arg) {
        mArgs.add(arg);
    }

    public int size() {
        return mArgs.size();
    }

    public KCArg get(int index) {
        return mArgs.get(index);
    }
}
