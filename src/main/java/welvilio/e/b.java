package welvilio.e;

import android.content.Context;

import com.welvilio.agent.android.Agent;

/**
 * CrashTrail's name for the agent's context.
 */
public final class b
{
  public static Context a()
  {
    return Agent.context;
  }
}
