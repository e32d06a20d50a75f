package com.welvilio.agent.android;

/**
 * CrashTrail's view of the agent: whether it is started, whether the action trail is wanted, and
 * the app's start uptime.
 */
public final class AgentStatus
{
  private static final AgentStatus instance = new AgentStatus();

  public static AgentStatus getInstance()
  {
    return instance;
  }

  public boolean isStarted()
  {
    return Agent.getInstance().isStarted();
  }

  public boolean isNeedActionTrace()
  {
    return welvilio.com.welvilio.agent.android.harvest.HarvestManager.getInstance().isNeedActionTrace();
  }

  public long getAppStartTime()
  {
    return Agent.getInstance().getAppStartTime();
  }
}
