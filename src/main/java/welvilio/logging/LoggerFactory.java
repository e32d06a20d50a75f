package welvilio.logging;

import welvilio.com.welvilio.agent.android.CommonUtils2;

/**
 * Hands out the one agent logger; its delegate can be replaced through CommonUtils2.setLogger.
 */
public final class LoggerFactory
{
  private static final CommonUtils2 logger = new CommonUtils2();

  public static Logger getLogger()
  {
    return logger;
  }
}
