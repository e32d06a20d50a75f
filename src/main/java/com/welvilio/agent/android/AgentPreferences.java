/*
 * Reads string lists back from the agent's private preferences, giving null when there is no
 * context, no stored value, or an empty one.
 */
package com.welvilio.agent.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * String lists kept in the agent's SharedPreferences "welvilio": a string set from API 11, a
 * ";"-separated string before.
 */
public final class AgentPreferences
{
  private static SharedPreferences prefs()
  {
    // When Agent.context is null, no preferences are opened and both getters return null.
    return Agent.context == null ? null : Agent.context.getSharedPreferences("welvilio", Context.MODE_PRIVATE);
  }

  public static String[] getStringArray(String key)
  {
    SharedPreferences prefs = prefs();
    Set<String> set = prefs == null ? null : prefs.getStringSet(key, null);
    // The array order is the stored set's iteration order.
    return set == null ? null : set.toArray(new String[0]);
  }

  public static String[] getStringArrayCompat(String key)
  {
    SharedPreferences prefs = prefs();
    String value = prefs == null ? null : prefs.getString(key, null);
    // An empty string counts as absent, so "a;b" gives {"a", "b"} but "" gives null.
    return value == null || value.length() == 0 ? null : value.split(";");
  }
}
