/*
 * Exercises the module registered as wifimanager on a page opened through WeexPage, against
 * Robolectric's WifiManager shadow. It turns wifi off and sees a scan refused, then turns it on
 * and seeds one access point. It completes the scan by broadcasting SCAN_RESULTS_AVAILABLE_ACTION
 * and idling the page. It then connects with ssid, bssid and password and checks the network saved
 * in WifiManager, then connects with only an ssid and checks the failure answer.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** T9: tsl-wifi and wifimanager (one class under two names). */
@RunWith(RobolectricTestRunner.class)
public class TSLWifiModuleTest {

    @Test
    public void switchesScansAndConnects() throws Exception {
        WeexPage.start();
        TSLCoreWXPageActivity page = WeexPage.open("index.js");
        WifiManager wifiManager = (WifiManager) page.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        TSLWifiModule wifi = WeexPage.module(page, "wifimanager");

        Rec ok = new Rec(), fail = new Rec();
        wifi.stopWifi(ok, fail, new Rec());
        assertEquals("wifi closed", ok.msg());
        assertFalse(wifiManager.isWifiEnabled());
        wifi.scanWifi(ok, fail, new Rec());
        assertEquals("scanWifi:fail wifi is closed", fail.msg());

        wifi.startWifi(ok, fail, new Rec());
        assertEquals("wifi opened", ok.msg());
        assertTrue(wifiManager.isWifiEnabled());

        ScanResult ap = new ScanResult();
        ap.SSID = "office";
        ap.BSSID = "00:11:22:33:44:55";
        ap.level = -40;
        shadowOf(wifiManager).setScanResults(Collections.singletonList(ap));
        // The scan gets its own recorder, so its answer is checked only after the broadcast and
        // idle below and is not mixed with other calls' answers.
        Rec scan = new Rec();
        wifi.scanWifi(scan, fail, new Rec());
        // The module answers the scan only after this broadcast is sent and the page's pending
        // work is idled through WeexPage.idle.
        page.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        WeexPage.idle();
        assertTrue(scan.keptAlive);
        assertEquals("scanWifi:ok", scan.msg());
        // The answer carries a data list of access points, and each entry is a map, so the seeded
        // SSID is read from the first entry under the key ssid.
        Map<?, ?> first = (Map<?, ?>) ((List<?>) scan.last().get("data")).get(0);
        assertEquals("office", first.get("ssid"));
        assertEquals("scan", scan.last().get("type"));

        wifi.connectWifi(JSON.parseObject("{ssid:'office',bssid:'00:11:22:33:44:55',password:'secret99'}"), ok, fail, new Rec());
        assertEquals("connect success", ok.msg());
        // WifiManager keeps a configured SSID wrapped in double quotes, so office is stored as
        // "office".
        assertEquals("\"office\"", wifiManager.getConfiguredNetworks().get(0).SSID);
        // Only ssid is given here, with neither bssid nor password, and the call ends on the fail
        // callback with its fixed message.
        wifi.connectWifi(JSON.parseObject("{ssid:'office'}"), ok, fail, new Rec());
        assertEquals("epic fail", fail.msg());
    }
}
