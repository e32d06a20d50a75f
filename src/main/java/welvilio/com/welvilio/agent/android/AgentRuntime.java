package welvilio.com.welvilio.agent.android;

import android.content.Context;
import android.view.Choreographer;

import com.welvilio.agent.android.Agent;

/**
 * The agent's runtime state for the frame and traffic parts.
 */
public final class AgentRuntime
{
  /** Made by ChoreographerStartTask on its own looper thread. */
  public static Choreographer choreographer;
  /** Whether Wi-Fi was on when the agent started. */
  public static boolean wifiEnabledAtStart;

  public static Context getContext()
  {
    return Agent.context;
  }
}
