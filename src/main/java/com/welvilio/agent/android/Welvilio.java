package com.welvilio.agent.android;

import android.content.Context;

/**
 * Entry of the monitoring agent: the options are collected by the with* calls and applied by
 * start(Context).
 */
public final class Welvilio
{
  String token;
  String configUrl;
  boolean nougatEnable = true;
  boolean crashReportingEnabled = true;
  boolean asynchronismEnabled;
  float rateOfLaunch = 1.0f;
  String channelId = "";

  private Welvilio(String token)
  {
    this.token = token;
  }

  public static Welvilio withApplicationToken(String token)
  {
    return new Welvilio(token);
  }

  public Welvilio withConfigUrl(String configUrl)
  {
    this.configUrl = configUrl;
    return this;
  }

  public Welvilio withNougatEnable(boolean enable)
  {
    this.nougatEnable = enable;
    return this;
  }

  public Welvilio withCrashReportingEnabled(boolean enable)
  {
    this.crashReportingEnabled = enable;
    return this;
  }

  public Welvilio withAsynchronismEnabled(boolean enable)
  {
    this.asynchronismEnabled = enable;
    return this;
  }

  public Welvilio withRateOfLaunch(float rate)
  {
    this.rateOfLaunch = rate;
    return this;
  }

  public Welvilio withChannelId(String channelId)
  {
    this.channelId = channelId;
    return this;
  }

  public void start(Context context)
  {
    Agent.getInstance().start(context, this);
  }

  /**
   * Sends everything collected so far (an immediate upload) on the agent's thread.
   */
  public static void upload()
  {
    Agent.getInstance().upload();
  }
}
