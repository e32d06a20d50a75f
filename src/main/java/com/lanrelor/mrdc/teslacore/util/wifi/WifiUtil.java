/*
 * Wraps the system WifiManager behind one instance per process. reScanAndLoadWifiList stores its
 * caller as the current listener, registers the scan-results receiver once on the held context,
 * and asks for a scan. Each later SCAN_RESULTS_AVAILABLE broadcast goes to whichever listener was
 * stored last, with scan type 0. Failures (Wi-Fi off, scan not started) reach onError as a JSON
 * object holding errMsg. findAndConnect reports its outcome before returning.
 */
package com.lanrelor.mrdc.teslacore.util.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * Wifi on/off, scans and connecting through the system WifiManager. Scan results go to the listener
 * of the latest reScanAndLoadWifiList each time the system reports new results.
 */
public class WifiUtil {

    public static final int SCAN_TYPE_SCAN = 0;

    /**
     * The context passed on the first getInstance call is kept for the life of the process, and
     * later contexts are ignored.
     */
    private static WifiUtil instance;
    private final Context context;
    private final WifiManager wifiManager;
    private ScanResultsListener scanResultsListener;
    /**
     * Keeps the receiver from being registered twice when scans are requested repeatedly.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast also arrives for scans started by other apps or by the system, and
            // those results still go to the current listener.
            if (scanResultsListener != null) {
                scanResultsListener.onScanResults(wifiManager.getScanResults(), SCAN_TYPE_SCAN);
            }
        }
    };

    private WifiUtil(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WifiUtil(context);
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }

    public void reScanAndLoadWifiList(ScanResultsListener listener) {
        // With Wi-Fi off, the listener is not stored and no receiver is registered.
        if (!wifiManager.isWifiEnabled()) {
            JSONObject result = new JSONObject();
            result.put("errMsg", "scanWifi:fail wifi is closed");
            listener.onError(result);
            return;
        }
        // A new call replaces the previous listener, so only the latest caller hears results.
        scanResultsListener = listener;
        if (!receiverRegistered) {
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            receiverRegistered = true;
        }
        // If the system declines the scan, the listener stays stored, so a later results broadcast
        // can still reach it after onError.
        if (!wifiManager.startScan()) {
            JSONObject result = new JSONObject();
            result.put("errMsg", "scanWifi:fail scan not started");
            listener.onError(result);
        }
    }

    /**
     * Adds the network (WPA with a password, open without), enables it and reconnects; the
     * listener hears whether the system took the network.
     */
    public void findAndConnect(String ssid, String bssid, String password, ConnectionSuccessListener listener) {
        WifiConfiguration config = new WifiConfiguration();
        // Quotes mark the SSID as a plain name, as WifiConfiguration expects; the passphrase below
        // is quoted for the same reason.
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the system rejects the configuration, and the short-circuit
        // then skips enabling. Success means the requests were accepted, not that the device has
        // associated.
        boolean success = netId != -1 && wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();
        listener.isSuccessful(success);
    }

    public void disconnect() {
        wifiManager.disconnect();
    }
}
