package welvilio.com.welvilio.agent.android;

import java.util.Timer;

import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.logging.LoggerFactory;
import welvilio.task.NetworkCheckTask;

/**
 * While the network is poor, checks it every 10 s (NetworkCheckTask drops the pending requests
 * when it is unreachable). Started by agent message 8, stopped by message 9.
 */
public final class NetworkProbe
{
  private Timer timer;

  public synchronized boolean isChecking()
  {
    return timer != null;
  }

  public synchronized void start()
  {
    if (timer != null)
      return;
    timer = new Timer("BRAgent-netcheck", true);
    timer.schedule(new NetworkCheckTask(HarvestManager.getInstance().getUploadManager(), LoggerFactory.getLogger()), 10000, 10000);
  }

  public synchronized void stop()
  {
    if (timer != null)
      timer.cancel();
    timer = null;
  }
}
