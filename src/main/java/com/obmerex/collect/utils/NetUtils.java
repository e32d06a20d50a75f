/*
 * Maps the active connection to one of the NETWORK_ constants, looking at the mobile subtype to
 * tell 2G, 3G and 4G apart. The codes differ from AndroidUtils.getAPNType, where Wi-Fi is 1 rather
 * than 3.
 */
package com.obmerex.collect.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_WIFI = 3;
    public static final int NETWORK_4G = 4;

    /**
     * 网络类型：-1 未知，0 无网络，1 2G，2 3G，3 WIFI，4 4G
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // A connected network that is neither Wi-Fi nor mobile (for example Ethernet) yields -1,
        // which has no named constant.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return -1;
        }
        // Only the listed legacy subtypes count as 2G and only LTE as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            // Every other subtype, including unknown and newer ones, falls here, so HSPA yields
            // NETWORK_3G (2) and so does NR.
            default:
                return NETWORK_3G;
        }
    }
}
