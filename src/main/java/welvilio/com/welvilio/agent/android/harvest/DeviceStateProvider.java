/*
 * Builds a fresh DevState message on each call from NetworkStatus, AppStateMonitor, the Java
 * runtime and Build; nothing is cached between calls.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.Build;

import com.welvilio.sdk.proto.PBSDKData;

import welvilio.app.AppStateMonitor;

/**
 * The device state attached to every record: network type, background flag, free memory, OS
 * version and model.
 */
public final class DeviceStateProvider
{
  private static final DeviceStateProvider instance = new DeviceStateProvider();

  public static DeviceStateProvider getInstance()
  {
    return instance;
  }

  /**
   * freeMemory is the free part of this process's Java heap, not the device's RAM, and
   * String.valueOf turns a null Build field into the text "null".
   */
  public PBSDKData.DevState getDeviceState()
  {
    return PBSDKData.DevState.newBuilder()
        .setNetworkType(NetworkStatus.getInstance().getNetworkType())
        .setIsBackground(AppStateMonitor.getInstance().isInBackground())
        .setFreeMemory(Runtime.getRuntime().freeMemory())
        .setOsVersion(String.valueOf(Build.VERSION.RELEASE))
        .setModel(String.valueOf(Build.MODEL))
        .build();
  }

  public PBSDKData.DevState getDevState()
  {
    return getDeviceState();
  }
}
