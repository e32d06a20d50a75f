package com.welvilio.agent.android;

/**
 * CrashTrail's view of the agent: c() started, t() action trail wanted, h() start uptime.
 */
public final class a
{
  private static final a instance = new a();

  public static a a()
  {
    return instance;
  }

  public boolean c()
  {
    return Agent.getInstance().isStarted();
  }

  public boolean t()
  {
    return welvilio.com.welvilio.agent.android.harvest.HarvestManager.getInstance().isNeedActionTrace();
  }

  public long h()
  {
    return Agent.getInstance().getAppStartTime();
  }
}
