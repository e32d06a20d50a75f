package com.welvilio.agent.android;

import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The runtime view of the agent: start time, enabled state, the agent's own hosts and the sets
 * of addresses whose network records are not uploaded.
 */
public final class AgentRuntime
{
  public static final Logger logger = LoggerFactory.getLogger();
  public static boolean verboseLog;
  private static final AgentRuntime instance = new AgentRuntime();
  private static final Set<String> requestUrlFilter = Collections.synchronizedSet(new HashSet<String>());
  private static final Set<String> hostnameFilter = Collections.synchronizedSet(new HashSet<String>());
  private static final Set<String> targetFilter = Collections.synchronizedSet(new HashSet<String>());

  public static AgentRuntime getInstance()
  {
    return instance;
  }

  public long getStartUptime()
  {
    return Agent.getInstance().getAppStartTime();
  }

  public boolean isEnabled()
  {
    return AgentConfiguration.getInstance().isEnabled();
  }

  public static Set<String> getRequestUrlFilter()
  {
    return requestUrlFilter;
  }

  public static Set<String> getHostnameFilter()
  {
    return hostnameFilter;
  }

  /**
   * Holds the ping hosts registered from the config.
   */
  public static Set<String> getTargetFilter()
  {
    return targetFilter;
  }

  public static String getConfigHost()
  {
    return Agent.getConfigHost();
  }

  public static String getUploadHost()
  {
    return AgentConfiguration.getInstance().getUploadHost();
  }
}
