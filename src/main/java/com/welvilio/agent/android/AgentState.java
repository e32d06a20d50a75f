package com.welvilio.agent.android;

import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.com.welvilio.agent.android.harvest.Harvester;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

/**
 * The upload state: whether uploads may go out, the slow threshold, the last response code and
 * the status log (statusLog).
 */
public final class AgentState
{
  private static final AgentState instance = new AgentState();
  public static final AgentState statusLog = instance;
  private static final Logger logger = LoggerFactory.getLogger();
  private static volatile int responseCode;

  public static AgentState getInstance()
  {
    return instance;
  }

  public static void setResponseCode(int code)
  {
    responseCode = code;
  }

  /**
   * True when the harvester runs and the last config asks for tracing.
   */
  public boolean isUploadEnabled()
  {
    Harvester harvester = HarvestManager.getInstance().getHarvester();
    return AgentConfiguration.getInstance().isUploadEnabled() && harvester != null
        && harvester.getConfigHandler().isNeedTrace();
  }

  public boolean isNativePingEnabled()
  {
    return AgentSettings.getInstance().useNativePing();
  }

  /**
   * The interact threshold in microseconds.
   */
  public long getSlowThreshold()
  {
    return AgentConfiguration.getInstance().getInteractThreshold() * 1000L;
  }

  public void logEvent(String event)
  {
    logger.info("Status event: " + event);
  }

  public void logNotice(String notice)
  {
    logger.warn("Status notice: " + notice);
  }

  public void logFailure(String failure)
  {
    logger.error("Status failure: " + failure + " (response code " + responseCode + ")");
  }
}
