package com.lanrelor.mrdc.teslacore.util.wifi;

import android.net.wifi.ScanResult;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface ScanResultsListener {
    void onError(JSONObject result);

    /**
     * @param scanType 0 for the results of a fresh scan
     */
    void onScanResults(List<ScanResult> scanResults, int scanType);
}
