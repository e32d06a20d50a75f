package welvilio.logging;

import welvilio.com.welvilio.agent.android.CommonUtils;

/**
 * Hands out the one agent logger; its delegate can be replaced through CommonUtils.setLogger.
 */
public final class LoggerFactory
{
  private static final CommonUtils logger = new CommonUtils();

  public static Logger getLogger()
  {
    return logger;
  }
}
