package welvilio.com.welvilio.agent.android.harvest.crash;

import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.logging.LoggerFactory;

/**
 * Installed when CrashReportingEnabled: records the crash (CrashReport leaves the CrashLog with
 * CrashInfo), uploads it on a thread of its own (at most 10 s) and then hands the exception to
 * the handler that was there before.
 */
public final class UncaughtCrashHandler implements Thread.UncaughtExceptionHandler
{
  private final Thread.UncaughtExceptionHandler previous;

  private UncaughtCrashHandler(Thread.UncaughtExceptionHandler previous)
  {
    this.previous = previous;
  }

  public static void install()
  {
    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
    if (!(current instanceof UncaughtCrashHandler))
      Thread.setDefaultUncaughtExceptionHandler(new UncaughtCrashHandler(current));
  }

  @Override
  public void uncaughtException(Thread thread, Throwable error)
  {
    try
    {
      new CrashReport(error, SystemClock.uptimeMillis());
      Thread upload = new Thread(() -> HarvestManager.getInstance().getUploadManager().uploadForEvent(1), "BRAgent-crash");
      upload.start();
      upload.join(10000);
    }
    catch (Throwable t)
    {
      LoggerFactory.getLogger().error("BRSDK-Crash", t);
    }
    finally
    {
      if (previous != null)
        previous.uncaughtException(thread, error);
    }
  }
}
