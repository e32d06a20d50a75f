/*
 * Returns the agent's shared Context, Agent.context, to other packages.
 */
package welvilio.app;

import android.content.Context;

import com.welvilio.agent.android.Agent;

public final class ContextProvider
{
  public static Context getContext()
  {
    return Agent.context;
  }
}
