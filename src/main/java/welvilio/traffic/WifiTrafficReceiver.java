/*
 * Listens for Wi-Fi state changes and keeps the static counters that TrafficSnapshot uses to split
 * app traffic into Wi-Fi and mobile. On enable, it records the app's current byte counts as the
 * Wi-Fi baseline. On a disable that follows an enable, it adds the bytes moved since then to
 * wifiTrafficList, which TrafficSnapshot sums and clears.
 */
package welvilio.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;

import welvilio.com.welvilio.agent.android.AgentRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * 用此类来获取WiFi流量的基线和更新WiFi总流量
 */
public final class WifiTrafficReceiver extends BroadcastReceiver {

	// WiFi流量的基线
	public static long wifiRxBaseline;
	public static long wifiTxBaseline;

	// 当前WiFi流量计数
	private static long currentRxBytes;
	private static long currentTxBytes;

	private static long rxDelta;
	private static long txDelta;

	// 储存开启关闭WiFi的总流量
	public static List wifiTrafficList = new ArrayList();

	// 开启WiFi的次数
	private static int enableCount = 0;
	
	public static boolean wifiConnected = false;

	/**
	 * Read once, when the receiver is constructed, so TrafficBaseline.uid must be set before then.
	 */
	private int uid = TrafficBaseline.uid;

	public WifiTrafficReceiver() {
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// A missing extra defaults to WIFI_STATE_DISABLED, so it is handled as Wi-Fi turning
			// off.
			int wifiState = intent.getIntExtra(
					WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			// 关闭WIFI
			if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
				if(wifiConnected){
					// 获取当前的流量计数
					currentRxBytes = TrafficStats.getUidRxBytes(uid);
					currentTxBytes = TrafficStats.getUidTxBytes(uid);
					
					// 计算关闭与开启的差值，并累加WIFI上的流量
					rxDelta = currentRxBytes - wifiRxBaseline;
					txDelta = currentTxBytes - wifiTxBaseline;
					wifiTrafficList.add(rxDelta+txDelta);
					wifiConnected = false;
				}else{
					rxDelta = 0;
					txDelta = 0;
					wifiConnected = false;
				}
			// 打开WIFI	
			} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				wifiConnected = true;
				enableCount++;
				// 记录WiFi流量基线
				wifiRxBaseline = TrafficStats.getUidRxBytes(uid);
				wifiTxBaseline = TrafficStats.getUidTxBytes(uid);
				// On the first enable, if Wi-Fi was already on at startup, the baseline falls back
				// to the starting counts, so earlier traffic counts as Wi-Fi: base 1000 and
				// current 1800 give a baseline of 1000.
				if(AgentRuntime.wifiEnabledAtStart && enableCount == 1){
					wifiRxBaseline = TrafficBaseline.baseRxBytes;
					wifiTxBaseline = TrafficBaseline.baseTxBytes;
				}
			}
		}
	}
}
