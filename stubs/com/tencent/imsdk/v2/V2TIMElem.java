package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): message element base. */
public class V2TIMElem {

    public static class V2ProgressInfo {
    }

    /** Copies the sender's file to path, as a download from the cloud would. */
    static void download(String sourcePath, String path, V2TIMDownloadCallback callback) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            callback.onError(IMCloud.ERR_FILE_NOT_FOUND, "file not found in the cloud");
            return;
        }
        File target = new File(path);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            callback.onError(IMCloud.ERR_IO, e.toString());
            return;
        }
        callback.onProgress(new V2ProgressInfo());
        callback.onSuccess();
    }
}
