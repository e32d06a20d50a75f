package com.welvilio.agent.android;

import android.os.Handler;

import welvilio.com.welvilio.agent.android.NetworkProbe;

/**
 * What the harvest classes need of the agent (implemented by Agent).
 */
public interface AgentController
{
  NetworkProbe getNetworkProbe();

  Handler getHandler();

  boolean isHookSuccess();

  void onConfigReceived();
}
