package com.lanrelor.mrdc.teslacore;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide values of teslacore: the application context and the host of the remote bundle.
 */
public class TSLGlobal {

    public static String HOST = "";

    private static Context sContext;

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
