package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.welvilio.agent.android.Agent;

/**
 * The device's network as the ConnectivityManager reports it.
 */
public final class NetworkStatus
{
  private static final NetworkStatus instance = new NetworkStatus();

  public static NetworkStatus getInstance()
  {
    return instance;
  }

  private static NetworkInfo activeNetwork()
  {
    if (Agent.context == null)
      return null;
    ConnectivityManager manager = (ConnectivityManager) Agent.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager == null ? null : manager.getActiveNetworkInfo();
  }

  public boolean isAvailable()
  {
    NetworkInfo info = activeNetwork();
    return info != null && info.isConnected();
  }

  /**
   * Connected and not on a 2G mobile network.
   */
  public boolean isGood()
  {
    NetworkInfo info = activeNetwork();
    if (info == null || !info.isConnected())
      return false;
    if (info.getType() != ConnectivityManager.TYPE_MOBILE)
      return true;
    switch (info.getSubtype())
    {
    case TelephonyManager.NETWORK_TYPE_GPRS:
    case TelephonyManager.NETWORK_TYPE_EDGE:
    case TelephonyManager.NETWORK_TYPE_CDMA:
    case TelephonyManager.NETWORK_TYPE_1xRTT:
    case TelephonyManager.NETWORK_TYPE_IDEN:
      return false;
    default:
      return true;
    }
  }

  public String getNetworkType()
  {
    NetworkInfo info = activeNetwork();
    return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
  }
}
