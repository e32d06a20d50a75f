package welvilio.com.welvilio.agent.android.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network requests to be listed with the activity trail of the next crash report.
 */
public final class NetRequestStore
{
  private static final NetRequestStore instance = new NetRequestStore();
  private final List requests = new CopyOnWriteArrayList();

  public static NetRequestStore getInstance()
  {
    return instance;
  }

  public List getRequests()
  {
    return requests;
  }

  public void clear()
  {
    requests.clear();
  }
}
