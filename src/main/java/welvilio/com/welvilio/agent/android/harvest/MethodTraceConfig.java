package welvilio.com.welvilio.agent.android.harvest;

/**
 * Limits of method tracing: a traced method longer than 10 s (in microseconds) is dropped.
 */
public final class MethodTraceConfig
{
  private static final MethodTraceConfig instance = new MethodTraceConfig();
  private static final long MAX_METHOD_DURATION_US = 10000000L;

  public static MethodTraceConfig getInstance()
  {
    return instance;
  }

  public static long getMaxMethodDuration()
  {
    return MAX_METHOD_DURATION_US;
  }
}
