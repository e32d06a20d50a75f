/*
 * Single shared instance that returns the device state by asking DeviceStateProvider for it on
 * each call, holding no state of its own.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKData;

/**
 * The net collector's name for the device state.
 */
public final class DevStateCollector
{
  private static final DevStateCollector instance = new DevStateCollector();

  public static DevStateCollector getInstance()
  {
    return instance;
  }

  public PBSDKData.DevState getDevState()
  {
    return DeviceStateProvider.getInstance().getDeviceState();
  }
}
