package welvilio.com.welvilio.agent.android.util;

import com.welvilio.agent.android.AgentState;

import welvilio.logging.LoggerFactory;

/**
 * Keeps the config's response code as the agent's state and logs a non-zero one.
 */
public final class ResponseCodeUtil
{
  public static void handleResponseCode(int code)
  {
    AgentState.setResponseCode(code);
    if (code != 0)
      LoggerFactory.getLogger().warn("Config response code : " + code);
  }
}
