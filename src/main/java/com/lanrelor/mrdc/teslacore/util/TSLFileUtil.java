/*
 * Each path getter creates its directory on demand and returns it with a trailing separator, so
 * callers append file names directly. The copy, read and digest helpers stream through 8 KB
 * buffers. saveFile, loadAsset and getConfigFileContent log failures and return an empty string or
 * null instead of throwing, while getFileDigestStr passes its exceptions to the caller.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.util.Log;

import com.lanrelor.mrdc.teslacore.TSLGlobal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * teslacore's file locations and file helpers. Code packages live in
 * getTSLCodeRootPath()/<package>/ (index.zip, its unpacked files and app.json), files saved by
 * tsl-file in getFileRootPath(), downloads and recordings in getCacheRootPath(). Every path ends
 * with a separator.
 */
public class TSLFileUtil {

    private static final String TAG = "TSLFileUtil";

    private static String dir(File base, String name) {
        File dir = new File(base, name);
        // Called on every lookup; an existing directory is left as it is.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getTSLCodeRootPath() {
        return dir(TSLGlobal.getContext().getFilesDir(), "tesla");
    }

    public static String getFileRootPath() {
        return dir(TSLGlobal.getContext().getFilesDir(), "tslfile");
    }

    public static String getCacheRootPath() {
        return dir(TSLGlobal.getContext().getCacheDir(), "tslcache");
    }

    public static String getPackageDir(String packageName) {
        // The package name becomes a subdirectory of the code root.
        return dir(new File(getTSLCodeRootPath()), packageName);
    }

    public static String getPackageZipFielPath(String packageName) {
        return getPackageDir(packageName) + "index.zip";
    }

    public static String getPackagePatchFilePath(String packageName) {
        return getPackageDir(packageName) + "index.patch";
    }

    public static String getPackageConfigFilePath(String packageName) {
        return getPackageDir(packageName) + "app.json";
    }

    public static boolean isLocalFile(String path) {
        // Requires an absolute path that exists right now; relative paths and URLs give false.
        return path != null && path.startsWith("/") && new File(path).exists();
    }

    public static String getFileNameByPath(String path) {
        // For example, /a/b.pdf?x=1 gives b.pdf: the text after the last slash, cut at the first
        // question mark.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }

    /**
     * Copies src to dir/name; returns the new path, or "" when the copy fails.
     */
    public static String saveFile(File src, String dir, String name) {
        File target = new File(dir, name);
        // Creates missing parent directories so the copy can open the target.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src)) {
            copy(in, target);
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, e);
            return "";
        }
    }

    public static void copyZipFileFromAssetsDataToContext(Context context, String packageName, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // Overwrites any existing index.zip of the package; a failure is only logged.
            copy(in, new File(getPackageZipFielPath(packageName)));
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    public static String loadAsset(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return read(in);
        } catch (IOException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    public static String getConfigFileContent(String path) {
        File file = new File(path);
        // Missing paths and directories give null without an attempt to open them.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    public static String getFileDigestStr(File file, String algorithm) throws Exception {
        // An unknown algorithm name throws NoSuchAlgorithmException to the caller.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // The mask keeps negative bytes positive and %02x pads, so each byte becomes two
            // lowercase hex digits; for example, 0x0a gives 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void deleteFile(File file) {
        // Children are deleted first because a directory must be empty to be removed; a plain file
        // has no list and is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, File target) throws IOException {
        // Truncates an existing target; the caller closes the input stream.
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The whole content is buffered first, then decoded as UTF-8.
        return out.toString("UTF-8");
    }
}
