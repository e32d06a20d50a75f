package welvilio.logging;

/**
 * The agent's logger. logMessage, logError, exception and warn with a throwable are forms of the
 * abstract methods.
 */
public interface Logger
{
  void setLevel(int level);

  void error(String message);

  void error(String message, Throwable throwable);

  void info(String message);

  void verbose(String message);

  void debug(String message);

  void warn(String message);

  void trace(String message);

  default void warn(String message, Throwable throwable)
  {
    warn(message + ": " + throwable);
  }

  default void logMessage(String message)
  {
    info(message);
  }

  default void logError(String message, Throwable throwable)
  {
    error(message, throwable);
  }

  default void exception(String message, Throwable throwable)
  {
    error(message, throwable);
  }
}
