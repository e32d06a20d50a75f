package com.welvilio.agent.android;

/**
 * The fallback server addresses ("configUrl", "uploadUrl"), kept in the agent's preferences.
 */
public final class ServerConfig
{
  public static String[] getUrls(String key)
  {
    return AgentPreferences.getStringArray(key);
  }

  public static String[] getUrlsCompat(String key)
  {
    return AgentPreferences.getStringArrayCompat(key);
  }
}
