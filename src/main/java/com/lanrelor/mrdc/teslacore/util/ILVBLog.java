package com.lanrelor.mrdc.teslacore.util;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log: after init (debug mode only) each line goes to logcat and to a log file in the app's
 * files dir; before init writeLog only logs to logcat.
 */
public class ILVBLog {

    private static final String TAG = "ILVBLog";
    private static File logFile;

    public static void init(Application application) {
        logFile = new File(application.getFilesDir(), "ilvb.log");
    }

    public static void writeLog(String msg) {
        Log.d(TAG, msg);
        if (logFile == null) {
            return;
        }
        synchronized (ILVBLog.class) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n");
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }
}
