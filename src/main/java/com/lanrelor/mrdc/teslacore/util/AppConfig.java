/*
 * Holds the application's configuration as a plain tree of public fields, grouped into nested
 * types for timeouts, debug, window styling and per-page platform settings. Every field starts
 * non-null (empty strings, empty collections or fresh objects), so a freshly built instance can be
 * read without null checks.
 */
package com.lanrelor.mrdc.teslacore.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    public ArrayList<String> pages = new ArrayList<>();
    public Window window = new Window();
    public String https_cer = "";
    public NetworkTimeout networkTimeout = new NetworkTimeout();
    public Debug debug = new Debug();
    public String start_page = "";
    public String zip_file = "";
    public String version = "";
    public androidcfg android = new androidcfg();

    public static class Debug {
        public String host = "";

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }

    public static class NetworkTimeout {
        /**
         * All four timeouts default to 60000 until overwritten.
         */
        public int request = 60000;
        public int connectSocket = 60000;
        public int uploadFile = 60000;
        public int downloadFile = 60000;
    }

    public static class Window {
        public String navigationBarTitleText = "";
        public String navigationBarBackgroundColor = "";
        public String navigationBarTextStyle = "";
        public String backgroundColor = "";
        public String backgroundTextStyle = "";
    }

    public static class androidcfg {
        /**
         * Starts empty; a lookup for a key that was never added returns null.
         */
        public Map<String, Page> pages = new HashMap<>();

        public static class Page {
            public boolean hardwareAccelerated = true;
            public String screenOrientation = "portrait";
            /**
             * Resolves to AppConfig.Window, the same type as the top-level window field.
             */
            public Window window = new Window();
        }
    }


}
