package welvilio.com.welvilio.agent.android.harvest;

/**
 * One traced method call (name, call id, type) with its start and end time.
 */
public final class MetaMethod
{
  private static volatile long lastRecordedTime;
  private final String name;
  private final String id;
  private final int type;
  private long startTime;
  private long endTime;

  public MetaMethod(String name, String id, int type)
  {
    this.name = name;
    this.id = id;
    this.type = type;
  }

  /**
   * Keeps the latest time seen by methods that take no stack sample.
   */
  public static void recordTime(long time)
  {
    lastRecordedTime = time;
  }

  public String getName()
  {
    return name;
  }

  public String getId()
  {
    return id;
  }

  public int getType()
  {
    return type;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }
}
