/*
 * Stand-in for kerkee's KCClassParser (com.kercer:kerkee, not served). Parses the message that the
 * page's bridge script sends through prompt(): {"clz":"<class>","method":"<method>","args":{..}}.
 * Anything else leaves the class name null.
 */
package com.kercer.kerkee.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class KCClassParser {
    private String mClzName;
    private String mMethodName;
    private final KCArgList mArgList = new KCArgList();

    public KCClassParser(String message) {
        try {
            JSONObject json = new JSONObject(message);
            mClzName = json.optString("clz", null);
            mMethodName = json.optString("method", null);
            JSONObject args = json.optJSONObject("args");
            if (args != null) {
                for (Iterator<String> it = args.keys(); it.hasNext(); ) {
                    String name = it.next();
                    mArgList.add(new KCArg(name, args.get(name)));
                }
            }
        } catch (JSONException e) {
            mClzName = null;
        }
    }

    public String getJSClzName() {
        return mClzName;
    }

    public String getJSMethodName() {
        return mMethodName;
    }

    public KCArgList getArgList() {
        return mArgList;
    }
}
