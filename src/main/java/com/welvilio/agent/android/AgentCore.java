/*
 * Keeps one shared instance that forwards the start time to Agent, plus a static DNS server lookup
 * through NetworkUtils.
 */
package com.welvilio.agent.android;

import welvilio.com.welvilio.agent.android.util.NetworkUtils;

/**
 * The net collector's view of the agent.
 */
public final class AgentCore
{
  public static boolean debugEnabled;
  private static final AgentCore instance = new AgentCore();

  public static AgentCore getInstance()
  {
    return instance;
  }

  public long getStartTimeMs()
  {
    return Agent.getInstance().getStartTimeMs();
  }

  public static String getDnsServer()
  {
    // Surrounding whitespace is trimmed from the lookup's result.
    return NetworkUtils.getDnsServer().trim();
  }
}
