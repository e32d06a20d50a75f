package welvilio.traffic;

import android.net.TrafficStats;

/**
 * An utility class that captures a snapshot of the current traffic counts for an application
 */
public final class TrafficSnapshot {

	// Properties
	// 应用的UID
	private int uid;
	  
	// 应用当前的RX流量计数
	private long uidRxBytes;

	// 应用当前的TX流量计数(已经发送出去的流量大小)
	private long uidTxBytes;

	// 相对基线的RX增量
	private long rxDelta;

	// 相对基线的TX增量
	private long txDelta;

	public long wifiBytes;// 该流量中WiFi上的流量

	public long mobileBytes;// 该流量中总流量与WiFi流量的差值
	
	public TrafficSnapshot() {
	}

	/**
	 * Measures traffic since the baseline, then moves the baseline to the current counts, so each
	 * call covers only the time since the previous one.
	 */
	public final void refresh(){
		uid = TrafficBaseline.uid;

		uidRxBytes = TrafficStats.getUidRxBytes(uid);
		uidTxBytes = TrafficStats.getUidTxBytes(uid);
		rxDelta = uidRxBytes - TrafficBaseline.baseRxBytes;
		txDelta = uidTxBytes - TrafficBaseline.baseTxBytes;
		
		// Traffic since the Wi-Fi baseline counts as Wi-Fi. That baseline moves forward too. For
		// example, delta 1000, closed sessions 300 and open session 200 give Wi-Fi 500 and mobile
		// 500.
		if (WifiTrafficReceiver.wifiConnected) {
			long wifiRxDelta = uidRxBytes- WifiTrafficReceiver.wifiRxBaseline;
			long wifiTxDelta =uidTxBytes-WifiTrafficReceiver.wifiTxBaseline;
			WifiTrafficReceiver.wifiRxBaseline=uidRxBytes;
			WifiTrafficReceiver.wifiTxBaseline=uidTxBytes;
			long wifiTraffic = 0;
			for (int i = 0; i < WifiTrafficReceiver.wifiTrafficList.size(); i++) {
				wifiTraffic+=(Long) WifiTrafficReceiver.wifiTrafficList.get(i);
			}
			WifiTrafficReceiver.wifiTrafficList.clear();
			TrafficBaseline.baseRxBytes = uidRxBytes;
			TrafficBaseline.baseTxBytes = uidTxBytes;
			wifiBytes = wifiTraffic + wifiRxDelta + wifiTxDelta;
			mobileBytes = rxDelta+txDelta-wifiBytes;
		} else {
			long wifiTraffic = 0;
			TrafficBaseline.baseRxBytes = uidRxBytes;
			TrafficBaseline.baseTxBytes = uidTxBytes;
			for (int i = 0; i < WifiTrafficReceiver.wifiTrafficList.size(); i++) {
				wifiTraffic+=(Long) WifiTrafficReceiver.wifiTrafficList.get(i);
			}
			WifiTrafficReceiver.wifiTrafficList.clear();
			mobileBytes = rxDelta+txDelta-wifiTraffic;
			// With Wi-Fi off, wifiBytes equals the closed-session sum.
			wifiBytes = rxDelta+txDelta-mobileBytes;
		}
	} 
}
