package com.welvilio.agent.android;

import welvilio.com.welvilio.agent.android.harvest.Harvester;

/**
 * What the config thread and the net collector need of the agent (implemented by Agent).
 */
public interface AgentContext
{
  Harvester getHarvester();

  Thread getInitThread();

  AgentConfiguration getConfig();
}
