/*
 * Unpacks zip entries one after another on a single worker thread shared by every call, so a
 * second unpack waits for the first. Each run posts onStartArchiver, then one onProgressArchiver
 * per entry, then onEndArchiver, all through a main-looper handler. An IOException ends the run
 * with onArchiverError instead. Because the handler runs posts in order, the listener sees the
 * events in that order.
 */
package com.lanrelor.mrdc.teslacore.util.zip;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives on a background thread and reports to the listener on the main thread.
 */
public class ArchiverManager {

    private static final ArchiverManager instance = new ArchiverManager();
    /**
     * With one thread, unpack requests run in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ArchiverManager getInstance() {
        return instance;
    }

    /**
     * Unpacks srcfile into unrarPath. The password is not used: zip entries are read as stored.
     */
    public void doUnArchiver(final String srcfile, final String unrarPath, String password, final IArchiverListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Start is posted before the archive is opened, so even an unreadable file gives
                // start followed by error.
                handler.post(listener::onStartArchiver);
                try (ZipFile zip = new ZipFile(srcfile)) {
                    // The total counts every entry, directories included. For a zip holding "a/"
                    // and "a/b.txt" the listener gets 1/2 and then 2/2.
                    final int total = zip.size();
                    int current = 0;
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        File target = new File(unrarPath, entry.getName());
                        if (entry.isDirectory()) {
                            target.mkdirs();
                        } else {
                            // Zips may omit directory entries, so the parent folders of each file
                            // are created before it is written.
                            target.getParentFile().mkdirs();
                            // An existing file at the target path is overwritten.
                            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, n);
                                }
                            }
                        }
                        final int progress = ++current;
                        handler.post(() -> listener.onProgressArchiver(progress, total));
                    }
                    handler.post(listener::onEndArchiver);
                } catch (IOException e) {
                    // Some IOExceptions carry no message, and toString at least gives the
                    // exception class.
                    final String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                    handler.post(() -> listener.onArchiverError(msg));
                }
            }
        });
    }
}
