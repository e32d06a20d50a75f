/*
 * Stand-in for kercore's KCAssetTool (com.kercer:kercore, not served): copies an assets directory.
 */
package com.kercer.kercore.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KCAssetTool {
    private final AssetManager mAssets;

    public KCAssetTool(Context context) {
        mAssets = context.getAssets();
    }

    /** Copies the assets directory srcDir (recursively) into the directory destDir. */
    public void copyDir(String srcDir, String destDir) throws IOException {
        String[] names = mAssets.list(srcDir);
        if (names == null || names.length == 0) {
            try (InputStream in = mAssets.open(srcDir); OutputStream out = new FileOutputStream(destDir)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return;
        }
        new File(destDir).mkdirs();
        for (String name : names) {
            copyDir(srcDir + "/" + name, destDir + File.separator + name);
        }
    }
}
