package com.welvilio.agent.android;

/**
 * Native TCP ping is used when the config enables pinging.
 */
public final class AgentSettings
{
  private static final AgentSettings instance = new AgentSettings();

  public static AgentSettings getInstance()
  {
    return instance;
  }

  public boolean useNativePing()
  {
    return AgentConfiguration.getInstance().isPingEnabled();
  }
}
