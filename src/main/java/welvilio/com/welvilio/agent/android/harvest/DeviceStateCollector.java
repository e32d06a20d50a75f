package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKData;

/**
 * Another name for the device state, as the WebView reporter and the network check use it.
 */
public final class DeviceStateCollector
{
  private static final DeviceStateCollector instance = new DeviceStateCollector();

  public static DeviceStateCollector getInstance()
  {
    return instance;
  }

  public boolean isNetworkAvailable()
  {
    return NetworkStatus.getInstance().isAvailable();
  }

  public PBSDKData.DevState getDeviceStateInfo()
  {
    return DeviceStateProvider.getInstance().getDeviceState();
  }
}
