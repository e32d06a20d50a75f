package welvilio.d;

import welvilio.logging.LoggerFactory;

/**
 * CrashTrail's name for the agent logger: f logs at debug level.
 */
public final class a
{
  public void f(String message)
  {
    LoggerFactory.getLogger().debug(message);
  }
}
