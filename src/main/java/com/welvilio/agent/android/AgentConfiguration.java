package com.welvilio.agent.android;

import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import java.net.URL;

/**
 * The agent's settings as the config sets them. AgentState, AgentSettings and AgentRuntime read
 * them from here.
 */
public final class AgentConfiguration
{
  public static final Logger agentLog = LoggerFactory.getLogger();
  private static final AgentConfiguration instance = new AgentConfiguration();

  private volatile boolean enabled;
  private volatile boolean started;
  private volatile boolean uploadEnabled = true;
  private boolean pingEnabled;
  private int interactThreshold = 3000;
  private String deviceKey = "";
  private String uploadUrl = "";
  private String uploadHost = "";

  public static AgentConfiguration getInstance()
  {
    return instance;
  }

  /**
   * Type 1 is the upload (result) address, type 2 a ping host; ping hosts are kept out of the
   * uploaded network records. Only a primary upload address replaces the current one.
   */
  public static void registerHost(String address, int type, boolean primary)
  {
    if (address == null || address.length() == 0)
      return;
    String host = address;
    try
    {
      host = new URL(address).getHost();
    }
    catch (Exception e)
    {
      int colon = address.indexOf(':');
      if (colon > 0)
        host = address.substring(0, colon);
    }
    if (type == 1)
    {
      if (primary)
      {
        instance.uploadUrl = address;
        instance.uploadHost = host;
      }
    }
    else if (type == 2)
    {
      AgentRuntime.getTargetFilter().add(host);
    }
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public boolean isStarted()
  {
    return started;
  }

  void setStarted(boolean started)
  {
    this.started = started;
  }

  public boolean isUploadEnabled()
  {
    return uploadEnabled;
  }

  public void setUploadEnabled(boolean uploadEnabled)
  {
    this.uploadEnabled = uploadEnabled;
  }

  public boolean isPingEnabled()
  {
    return pingEnabled;
  }

  /**
   * In milliseconds.
   */
  public void setInteractThreshold(int threshold)
  {
    this.interactThreshold = threshold;
  }

  public int getInteractThreshold()
  {
    return interactThreshold;
  }

  public void setDeviceKey(String deviceKey)
  {
    this.deviceKey = deviceKey;
  }

  public String getDeviceKey()
  {
    return deviceKey;
  }

  public String getUploadUrl()
  {
    return uploadUrl;
  }

  public String getUploadHost()
  {
    return uploadHost;
  }
}
