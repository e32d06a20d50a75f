/*
 * Stand-in for kerkee's KCWebPath (com.kercer:kerkee, not served): where local web resources live.
 */
package com.kercer.kerkee.webview;

import android.content.Context;

import java.io.File;

public class KCWebPath {
    private final Context mContext;

    public KCWebPath(Context context) {
        mContext = context;
    }

    /** Root directory of the local html resources. */
    public String getResRootPath() {
        return mContext.getFilesDir().getAbsolutePath() + File.separator + "html";
    }

    /** Config file inside the resource root; its presence means the resources were copied. */
    public String getCfgPath() {
        return getResRootPath() + File.separator + "cfg.ini";
    }
}
